/*
 * Shows the pf_screen layout with the AppCompat theme support and nothing else, no listeners, data
 * loading or saved-state handling.
 */
package pnb.com.pariwar;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pf_screen);

    }
}
