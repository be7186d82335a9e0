package com.evbefen.iddk.android;

import java.util.ArrayList;

/**
 * Capture callback that the application hands to startCapture. It runs on the capture thread: with
 * the stream images of a frame, with a changed capture status, or with the error that ended the
 * capture (then images is null). It must not call stopCapture, startCapture or operateCapture.
 */
public interface IddkCaptureProc
{
	void invoke(ArrayList<IddkImage> images, IddkInteger numOfImages, IddkCaptureStatus captureStatus, IddkResult error);
}
