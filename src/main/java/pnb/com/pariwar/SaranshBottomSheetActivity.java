/*
 * Lets the user open either the details PDF or the summary PDF for one Saransh item. The full
 * response JSON comes in through the intent and is parsed again. Three index strings are sent
 * along with it: "mPosition" picks the primary menu entry, "basictext" the second-level child and
 * "position" the third-level item. Tapping the details layout opens file 0 of that item in
 * SaranshPdfActivity, and tapping the summary layout opens file 1. Both then finish this screen,
 * and the activate button only finishes it.
 */
package pnb.com.pariwar;

import DataObjects.SaranshChildVo;
import DataObjects.SaranshMainVo;
import DataObjects.SaranshResponseObj;
import DataObjects.SaranshStringVo;
import DataObjects.SaranshSubVo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;

public class SaranshBottomSheetActivity extends Activity {

    private String responseJson;
    private String basicText;
    private String menuPosition;
    private SaranshResponseObj saranshResponse;
    private int itemPosition;
    private View detailsLayout,summaryLayout;
    private Button activateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saransh_bottom_sheet);
        detailsLayout = findViewById(R.id.details_layout);
        summaryLayout = findViewById(R.id.summary_layout);
        activateButton = findViewById(R.id.activateBtn);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        responseJson = getIntent().getStringExtra("response");
        saranshResponse = new Gson().fromJson(responseJson, SaranshResponseObj.class);
        basicText = getIntent().getStringExtra("basictext");
        menuPosition = getIntent().getStringExtra("mPosition");
        // The "position" and "mPosition" extras must be decimal integer strings, or
        // Integer.valueOf throws while the screen is being created.
        itemPosition = Integer.valueOf(getIntent().getStringExtra("position"));
        // Declared final so the click listeners below can capture it. The second-level and
        // third-level lookups happen only when a layout is tapped.
        final SaranshMainVo mainVo = saranshResponse.getPrimeryMenuListArr().get(Integer.valueOf(menuPosition));

        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces in the file name are escaped for the resource id, for example "Jan
                // Report.pdf" becomes "Jan%20Report.pdf". basicText is parsed as an integer at
                // this point.
                String url = mainVo.getSecondChildListArr().get(Integer.valueOf(basicText)).getThirdChildListArr()
                        .get(itemPosition).getFileListArr().get(0).getFileName().replace(" ", "%20");
                // The subject uses the unescaped name with ".pdf" removed, so "Jan Report.pdf" is
                // shown as "Jan Report".
                String subject  = mainVo.getSecondChildListArr().get(Integer.valueOf(basicText)).getThirdChildListArr()
                        .get(itemPosition).getFileListArr().get(0).getFileName();
                startActivity(new Intent(SaranshBottomSheetActivity.this,SaranshPdfActivity.class).putExtra("resourceid",url)
                .putExtra("subject",subject.replace(".pdf","")).putExtra("division","Saransh"));
                // This screen closes after launching the viewer, so going back returns to the
                // list.
                finish();
            }
        });

        summaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The summary uses file index 1, so the item's file list needs at least two
                // entries for this tap.
                String url = mainVo.getSecondChildListArr().get(Integer.valueOf(basicText)).getThirdChildListArr()
                        .get(itemPosition).getFileListArr().get(1).getFileName().replace(" ","%20");
                String subject  = mainVo.getSecondChildListArr().get(Integer.valueOf(basicText)).getThirdChildListArr()
                        .get(itemPosition).getFileListArr().get(1).getFileName();
                startActivity(new Intent(SaranshBottomSheetActivity.this,SaranshPdfActivity.class).putExtra("resourceid",url)
                .putExtra("subject",subject.replace(".pdf","")).putExtra("division","Saransh"));
                finish();
            }
        });
    }
}
