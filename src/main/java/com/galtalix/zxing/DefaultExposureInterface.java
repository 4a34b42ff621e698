package com.galtalix.zxing;

import android.hardware.Camera;

/** Default implementation for {@link ExposureInterface}. Does nothing. */
public final class DefaultExposureInterface implements ExposureInterface {

  /**
   * Leaves the camera parameters unchanged whatever the isLight flag says.
   */
  @Override
  public void setExposure(Camera.Parameters parameters, boolean isLight) {
    // no-op
  }

}
