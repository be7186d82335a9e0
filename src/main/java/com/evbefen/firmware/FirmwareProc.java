package com.evbefen.firmware;

import com.evbefen.iddk.android.HIRICAMM;

/**
 * The body that a FirmwareThread runs once, given the owner object and the device handle.
 */
public interface FirmwareProc
{
    void Invoke(Object owner, HIRICAMM device);
}
