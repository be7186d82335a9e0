/*
 * Lists the files saved in an "ecircular" folder under the app's external Downloads directory and
 * opens a tapped one in PDFActivityInternal by its absolute path. On API 23 and above, listing
 * first needs WRITE_EXTERNAL_STORAGE. If it is missing, both storage permissions are requested and
 * listing stops. onRequestPermissionsResult then lists again once write access is granted. The
 * file name array is shared by the adapter and the click listener, so list positions map straight
 * to names.
 */
package pnb.com.pariwar;

import Adapters.DownloadFileAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;

public class DownloadActivity extends Activity
{
    private ListView downloadListView;
    private DownloadFileAdapter adapter;

    /**
     * Filled from File.list, whose order is not guaranteed. The adapter and the click listener
     * index the same array, so their positions agree.
     */
    String[] fileNames;

    /**
     * Both permissions are requested together, but canAccessExternalSd checks only the write
     * permission.
     */
    public final String[] EXTERNAL_PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Passed with the request and compared in onRequestPermissionsResult, so only this activity's
     * storage request triggers the listing.
     */
    public final int EXTERNAL_REQUEST = 138;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_menu);
        setupToolbar();

        downloadListView = findViewById(R.id.downloadListView);
        downloadListView.setEmptyView(findViewById(R.id.emptyTxt));
        // The list is filled here and when a permission is granted from the prompt, so files
        // saved later show up only when the activity is created again.
        requestForPermission();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the actual permission state rather than grantResults. If the user denies, nothing
        // is listed and no new prompt is made.
        if (requestCode == EXTERNAL_REQUEST && canAccessExternalSd())
        {
            requestForPermission();
        }
    }

    /**
     * Returns false only on API 23 and above when the permission is missing, after asking for it.
     * Below API 23 the files are listed without asking and the method returns true.
     */
    public boolean requestForPermission() {

        {
            if (Build.VERSION.SDK_INT >= 23 && !canAccessExternalSd()) {
                requestPermissions(EXTERNAL_PERMS, EXTERNAL_REQUEST);
                Toast.makeText(this, "Permission Not Given", Toast.LENGTH_SHORT).show();
                return false;
            }
            else
            {
                // The folder is rebuilt from the app's Downloads directory on each listing. A
                // missing folder is treated the same as having no downloads.
                final File filePath = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ecircular");
                if (filePath.exists())
                {
                    fileNames = filePath.list();
                    // An empty folder sets no adapter, so the empty view stays visible alongside
                    // the toast.
                    if (fileNames.length == 0)
                    {
                        Toast.makeText(this, "No Downloaded Circulars Available", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        adapter = new DownloadFileAdapter(this,fileNames);
                        downloadListView.setAdapter(adapter);
                        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                            {
                                // The full path is rebuilt from the folder and the name at the
                                // clicked position, and only that path string is passed to the
                                // viewer.
                                File file = new File(filePath, fileNames[i]);
                                String path = file.getAbsolutePath();
                                startActivity(new Intent(DownloadActivity.this,PDFActivityInternal.class).putExtra("file",path));
                            }
                        });
                    }
                }
                else
                {
                    Toast.makeText(this,"No Downloaded Circulars Available",Toast.LENGTH_SHORT).show();
                }
            }
        }
        return true;
    }

    private void setupToolbar()
    {
        Toolbar getToolBar = findViewById(R.id.toolbar);
        View getToolbarLayout = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout,null);

        getToolBar.addView(getToolbarLayout);

        ImageView notifyImage = findViewById(R.id.notifyImage);

        // GONE removes the icon and its space from the toolbar layout.
        notifyImage.setVisibility(View.GONE);

        ImageView backImage = getToolbarLayout.findViewById(R.id.backImage);

        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

    }

    /**
     * Only the write permission is checked, and the read permission is assumed to come with it.
     */
    public boolean canAccessExternalSd() {

        return (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));

    }

    private boolean hasPermission(String perm) {
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, perm));
    }
}
