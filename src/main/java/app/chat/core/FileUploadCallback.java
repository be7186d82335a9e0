/*
 * Receives the OkHttp result of an attachment upload started by ChatConnection.uploadAttachment
 * and passes it to ChatMessageHandler.onUploadResult on the main thread.
 */
package app.chat.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import oracle.cloud.bots.mobile.core.payload.FileWrapper;

public class FileUploadCallback implements Callback {
    public Handler mainHandler;
    public final FileWrapper file;
    public final ChatConnection owner;

    public FileUploadCallback(ChatConnection connection, FileWrapper wrapper) {
        this.owner = connection;
        this.file = wrapper;
        // Posting through the main looper lets the handler be called on the UI thread, whichever
        // OkHttp thread delivers the result.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(@NonNull Call call, IOException e) {
        if (Log.isLoggable(ChatConnection.TAG, Log.ERROR)) {
            Log.e(ChatConnection.TAG, "File upload failed: " + this.file.getName());
        }
        // Every network failure, whatever its cause, is reported as code 408 with an empty body.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((ChatMessageHandler) owner.messageHandler.sink).onUploadResult(408, "", file.getName());
            }
        });
    }

    @Override
    public void onResponse(Call call, @NonNull final Response response) throws IOException {
        if (Log.isLoggable(ChatConnection.TAG, Log.DEBUG)) {
            Log.d(ChatConnection.TAG, "File upload complete: " + file.getName());
        }
        // The body is read here on the OkHttp thread before posting, because string() reads and
        // uses up the stream; a missing body gives an empty string.
        final String body = (response.body() != null) ? response.body().string() : "";
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((ChatMessageHandler) owner.messageHandler.sink).onUploadResult(response.code(), body, file.getName());
                // The response is closed only after the handler has run on the main thread.
                if(response.body()!=null){
                    response.body().close();
                }
            }
        });
    }
}
