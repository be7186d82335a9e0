/*
 * Shows the second- and third-level Saransh entries under one primary menu entry. It parses the
 * response JSON sent by SaranshActivity and uses the "position" extra as the index of that primary
 * entry. The spinner lists the labels of the entry's second-level children. Choosing a label
 * rebinds the ListView with a SaranshChildAdapter for that child's index. Tapping a row opens
 * SaranshBottomSheetActivity and passes the same JSON plus the indices needed to find the selected
 * item again.
 */
package pnb.com.pariwar;

import Adapters.SaranshChildAdapter;

import DataObjects.SaranshMainVo;
import DataObjects.SaranshResponseObj;
import DataObjects.SaranshSubVo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.util.ArrayList;

public class SaranshListActivity extends Activity {

    private ListView saranshListView;
    private String responseJson;
    private SaranshResponseObj saranshResponse;
    private String positionText;
    private int menuIndex;
    private ArrayList<String> labels;
    /**
     * Six drawable ids, passed unchanged to each SaranshChildAdapter that is created.
     */
    ArrayList<Integer> circleDrawables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saransh_list);
        setupToolbar();
        responseJson = getIntent().getStringExtra("response");
        saranshResponse = new Gson().fromJson(responseJson, SaranshResponseObj.class);
        positionText = getIntent().getStringExtra("position");
        labels = new ArrayList<>();
        // positionText must be a decimal integer string, or Integer.valueOf throws here.
        menuIndex = Integer.valueOf(positionText);
        circleDrawables = new ArrayList<>();
        circleDrawables.add(R.drawable.circle_one);
        circleDrawables.add(R.drawable.circle_two);
        circleDrawables.add(R.drawable.circle_three);
        circleDrawables.add(R.drawable.circle_four);
        circleDrawables.add(R.drawable.circle_five);
        circleDrawables.add(R.drawable.circle_six);
        saranshListView = findViewById(R.id.saransh_view);
        saranshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tag on the row's title view is sent as "basictext", and
                // SaranshBottomSheetActivity reads it as the second-level index. The row index i
                // is used as the third-level item index.
                TextView titleTxt = view.findViewById(R.id.title_txt);
                startActivity(new Intent(SaranshListActivity.this,SaranshBottomSheetActivity.class).putExtra("response",responseJson)
                .putExtra("basictext",titleTxt.getTag().toString()).putExtra("mPosition",positionText).putExtra("position",String.valueOf(i)));
            }
        });
        //setup spinner list accordingly
        for (int i = 0 ; i < saranshResponse.getPrimeryMenuListArr().get(menuIndex).getSecondChildListArr().size() ; i++) {
            labels.add(saranshResponse.getPrimeryMenuListArr().get(menuIndex).getSecondChildListArr().get(i).getLabel());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,labels);
        Spinner spinner = findViewById(R.id.list_spinner);
        adapter.setDropDownViewResource(R.layout.sample_text);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String index = labels.get(position);
                // A label matching this placeholder text, ignoring case, leaves the list
                // unchanged. Spinner reports its first selection as soon as it is laid out, so the
                // first real label fills the list without a tap.
                if (!index.equalsIgnoreCase("Please Select Valid Index Type")) {
                    Toast.makeText(SaranshListActivity.this, ""+index, Toast.LENGTH_SHORT).show();
                    // Integer.valueOf(positionText) gives the same value as menuIndex. position is
                    // the spinner position, and by the label order above it is also the
                    // second-level index.
                    populateSubList(saranshListView, saranshResponse.getPrimeryMenuListArr().get(Integer.valueOf(positionText)),position);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only logs the event; the list is not cleared.
                Log.i("2","onNothingSelected: ");
            }
        });
    }

    /**
     * Same toolbar setup as in SaranshActivity: custom bar added, notification icon hidden, title
     * set and back arrow shown.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        View custombar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_layout, null);
        toolbar.addView(custombar);
        ImageView notifyImage = findViewById(R.id.notifyImage);
        notifyImage.setVisibility(View.GONE);
        notifyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SaranshListActivity.this,NotificationActivity.class));
            }
        });
        TextView title_tv = findViewById(R.id.actionBarTitle);
        title_tv.setText("Saransh");
        ImageView back_img = custombar.findViewById(R.id.backImage);
        back_img.setVisibility(View.VISIBLE);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void populateSubList(ListView listView,SaranshMainVo mainVo,int position) {
        // A new adapter replaces the previous one on each selection, so the list always shows only
        // the chosen child.
        listView.setAdapter(new SaranshChildAdapter(getApplicationContext(),mainVo,position,circleDrawables));
    }
}
