/*
 * Main screen that shows one regional network's status on demand. onCreate reads the chosen region
 * from the default shared preferences, picks a page URL and a status regex for it, and labels the
 * screen. Each click on the refresh button reads the region again, fetches that page through
 * StreamUtils and scans it with RegexParser. The captured word sets the status image and text. The
 * options menu opens Preferences; a region changed there takes effect on the next refresh.
 */
package org.jalrevo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;

import org.zenteza.framework.java.parser.HttpSettings;
import org.zenteza.framework.java.parser.ParserException;
import org.zenteza.framework.java.parser.RegexParser;
import org.zenteza.framework.java.parser.StreamUtils;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * PsnStatus Application Main Activity
 */
public class PsnStatusMain extends Activity implements View.OnClickListener {

    /**
     * Region
     */
    private String country;
    
    /**
     * sharedPreferences
     */
    private SharedPreferences sharedPreferences;

    /**
     * Url du serveur
     */
    private String searchUrl;

    /**
     * Regex du statut serveur
     */
    private String statutRegex;

    /**
     * Bouton
     */
    private Button refreshButton;

    private TextView statusText;

    private TextView regionText;

    private ImageView stateImage;


    /**
     * Code de retour
     */
    private static int CODE_RETOUR = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu); //On cherche le fichier XML
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.itemOptions) {

            Intent intent = new Intent(this, Preferences.class);

            // Any region change made here is applied only when onClick next reads the preference.
            startActivityForResult(intent, CODE_RETOUR);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renvoie le nom du pays (String) que l'on met dans la listPreference
     *
     * @return nom pays
     */
    private String getCountryPreferences() {
        String result;
        // The stored value is compared against labels "Psn EU", "Psn US" and "Psn JP" and mapped
        // to the upper-case keys. None of the per-call defaults equals a label, so a missing or
        // unknown value always ends with "PSN EU".
        if (sharedPreferences.getString("listPrefCountry","1").equals("Psn EU") ) {
            result = "PSN EU";
        } else if (sharedPreferences.getString("listPrefCountry","2").equals("Psn US")) {
            result = "PSN US";
        } else if (sharedPreferences.getString("listPrefCountry","3").equals("Psn JP")) {
            result = "PSN JP";
        } else {
        	result = "PSN EU"; // par défaut l'europe (même si rien n'a été choisi ici)
        }

        return result;

    }

    /**
     * On create
     */
  
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        country = getCountryPreferences();

        // EU scans for the icon filename and captures its colour. US and JP capture the word
        // between "is" and "down": ">The server is currently down for maintenance.</p>" yields
        // "currently".
        if (country.equals("PSN EU")) {

            searchUrl = "http://fr.playstation.com/psn/";
            statutRegex = "/static/furn/icons/psn_status/psnstatus_([^<>]*).gif";
            regionText = (TextView) findViewById(R.id.identifierPsnTxt);
            regionText.setText(R.string.EU);
            
        } else if (country.equals("PSN US")) {
            searchUrl = "http://store.playstation.com/accounts/manage/cam_edit_login_id.vm/";
            statutRegex = ">The server is ([^<>]*) down for maintenance.</p>";

            regionText = (TextView) findViewById(R.id.identifierPsnTxt);
            regionText.setText(R.string.US);
  
        } else if (country.equals ("PSN JP")) {
            searchUrl = "http://store.playstation.com/accounts/register/beginNewAccountRegistrationFlow.action";
            statutRegex = ">The server is ([^<>]*) down for maintenance.</p>";
            regionText = (TextView) findViewById(R.id.identifierPsnTxt);
            regionText.setText(R.string.JP);

        }

        refreshButton = (Button) findViewById(R.id.buttonRefresh);


        // onCreate only prepares the screen, and the page is fetched only when this button is
        // clicked.
        refreshButton.setOnClickListener(this);

    }

    /**
     * On Click
     */
   
    public void onClick(View view) {

        if (view == refreshButton) {
        	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The region is read again here, so a preference changed since onCreate applies to
            // this fetch.
            country = getCountryPreferences();

            if (country.equals("PSN EU")) {
                searchUrl = "http://fr.playstation.com/psn/";
                statutRegex = "/static/furn/icons/psn_status/psnstatus_([^<>]*).gif";
                regionText = (TextView) findViewById(R.id.identifierPsnTxt);
                regionText.setText(R.string.EU);
            } else if (country.equals("PSN US")) {
                searchUrl = "http://store.playstation.com/accounts/manage/cam_edit_login_id.vm/";
                statutRegex = ">The server is ([^<>]*) down for maintenance.</p>";
                regionText = (TextView) findViewById(R.id.identifierPsnTxt);
                regionText.setText(R.string.US);
            } else if (country.equals("PSN JP")) {
                searchUrl = "http://store.playstation.com/accounts/register/beginNewAccountRegistrationFlow.action";
                statutRegex = ">The server is ([^<>]*) down for maintenance.</p>";
                regionText = (TextView) findViewById(R.id.identifierPsnTxt);
                regionText.setText(R.string.JP);
            }
            
            refreshButton = (Button) findViewById(R.id.buttonRefresh);

            refreshButton.setOnClickListener(this);
            // récupère le status sur le site du PSN
            final HttpSettings getSettings = new HttpSettings();
            // A fresh cookie store per click means that nothing carries over from an earlier
            // fetch.
            getSettings.setCookieStore(new BasicCookieStore());
            

            // The page is fetched on a thread of its own, so that the screen does not freeze while
            // it loads, and the status is then shown on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try (BufferedReader bufferedReader = StreamUtils.getReaderFromContent(searchUrl, getSettings)) {
                        RegexParser parser = new RegexParser(bufferedReader);

                        // This returns the first captured word in the page, or null when the page has no
                        // match.
                        final String serverStatus = parser.findExpression(statutRegex);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                stateImage = (ImageView) findViewById(R.id.stateImg);

                                // Null, meaning nothing matched, is shown as green. The word "currently" from the
                                // maintenance sentence is shown as red.
                                if ("green".equals(serverStatus) || serverStatus == null) {
                                    stateImage.setImageDrawable(getResources().getDrawable(R.drawable.green));
                                } else if ("yellow".equals(serverStatus)) {
                                    stateImage.setImageDrawable(getResources().getDrawable(R.drawable.yellow));
                                } else if ("red".equals(serverStatus) || "currently".equals(serverStatus)) {
                                    stateImage.setImageDrawable(getResources().getDrawable(R.drawable.red));
                                }

                                statusText = (TextView) findViewById(R.id.displayStatusTxt);
                                // sur on
                                if ("green".equals(serverStatus) || serverStatus == null) {
                                    statusText.setText(getText(R.string.status_on));
                                } else if ("yellow".equals(serverStatus)) { // sur maintenance
                                    statusText.setText(getText(R.string.status_maint));
                                } else if ("red".equals(serverStatus) || "currently".equals(serverStatus)) { // sur off
                                	statusText.setText(getText(R.string.status_off));
                                }
                            }
                        });

                    } catch (IOException e) {
                        // A failed fetch is only logged, and the status image and text keep their previous
                        // values.
                        e.printStackTrace();
                    } catch (ParserException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }

}
