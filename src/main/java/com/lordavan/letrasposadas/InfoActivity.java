/*
 * Shows the information screen: a version label, a button that opens PrivacyPolicyActivity, and
 * three tappable license labels. Each label passes a dialog title and an asset file name to
 * displayInfo. displayInfo reads that asset as UTF-8 text and shows it as HTML in a WebView inside
 * an AlertDialog. The action bar's up arrow closes the screen.
 */
package com.lordavan.letrasposadas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.lordavan.letrasposadas.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InfoActivity extends AppCompatActivity {

    private Context context;

    private TextView lblInfoVersion;
    private MaterialButton btnPrivacy;

    private TextView license02;
    private TextView license03;
    private TextView license04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        context = this;

        getSupportActionBar().setTitle(getString(R.string.info));
        // The up arrow enabled here is handled in onOptionsItemSelected under android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lblInfoVersion = findViewById(R.id.lblInfoVersion);
        license02 = findViewById(R.id.license02);
        license03 = findViewById(R.id.license03);
        license04 = findViewById(R.id.license04);
        btnPrivacy = findViewById(R.id.btnPrivacy);

        // The label reads the info_version string, one space, then the value returned by
        // Tools.getVersion.
        String title = getString(R.string.info_version) + " " + Tools.getVersion(context);
        lblInfoVersion.setText(title);

        license02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayInfo("ColorPicker", "ColorPicker.txt");
            }
        });
        license03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayInfo("Glide", "Glide.txt");
            }
        });
        license04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayInfo("Glide Transformations", "Glide_Transformations.txt");
            }
        });
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, PrivacyPolicyActivity.class));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes the activity, first running any shared-element exit transition.
            // Every other menu item falls through to the default handling.
            case android.R.id.home:
                supportFinishAfterTransition();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * filename is a path inside the app's assets folder. The file's text is rendered as HTML, so
     * markup in it takes effect and plain line breaks are not kept.
     */
    private void displayInfo(String title, String filename) {
        try {
            InputStream ins =  getAssets().open(filename);
            InputStreamReader inputStreamReader = new InputStreamReader(ins, "UTF-8");

            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line ends with a line separator, which HTML renders as a single space, so
                // words wrapped across lines stay apart.
                sb.append(line).append(System.getProperty("line.separator"));
            }
            ins.close();

            String data = sb.toString();

            LayoutInflater inflater = LayoutInflater.from(this.context);
            View dialogView = inflater.inflate(R.layout.dialog_license, null);

            WebView webViewLicence = dialogView.findViewById(R.id.webView);
            // With a null base URL, relative links or images in the file have no location to
            // resolve against.
            webViewLicence.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
            dialogBuilder.setTitle(title);
            dialogBuilder.setView(dialogView);
            // A null listener means OK only dismisses the dialog.
            dialogBuilder.setPositiveButton(getResources().getString(android.R.string.ok), null);
            dialogBuilder.create();
            dialogBuilder.show();
        }
        catch (Exception ex) {
            Tools.toast(this.context, ex.getMessage());
        }
    }

}
