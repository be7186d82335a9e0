/*
 * Shows a single image full screen: the URL comes from the IMAGE_URL extra of the launching
 * intent, and Picasso loads it into the preview layout's ImageView.
 */
package oracle.cloud.bots.mobile.ui.adapter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import oracle.cloud.bots.mobile.ui.R;

public class ImageActivity extends AppCompatActivity {
    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.full_image_preview);
        imageView = findViewById(R.id.odaas_image_full_screen);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // requireNonNull throws NullPointerException when the intent carries no extras; if the
        // IMAGE_URL key is missing, the URL is null.
        String imageUrl = Objects.requireNonNull(extras).getString("IMAGE_URL");

        Picasso.with(this)
                .load(imageUrl)
                .placeholder(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? R.drawable.odaas_attachment_spinner_v23
                        : R.drawable.odaas_attachment_spinner_v21)
                .error(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? R.drawable.odaas_attachment_error_v23
                        : R.drawable.odaas_attachment_error_v21)
                .tag(this)
                .into(imageView);
    }
}
