package com.galtalix.zxing;

import android.hardware.Camera;

/** Sets the camera's exposure for the light around the scan. */
public interface ExposureInterface {

  /**
   * Implementations write the exposure for the current light into parameters.
   */
  void setExposure(Camera.Parameters parameters, boolean isLight);

}
