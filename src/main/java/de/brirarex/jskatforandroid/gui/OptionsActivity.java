/*
 * Shows and edits the card-sorting, sound-set and avatar settings. On creation, the sorting radios
 * and the checkbox are filled from the private "prefs" SharedPreferences. The sound set and avatar
 * id are requested from the server through OptionsService and applied when the answers arrive.
 * Back press asks whether to save. Saving writes all values to the preferences and sends the
 * avatar id and sound label to the server, and the screen closes only after both uploads have
 * answered. Declining closes at once.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.OptionsService;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;

import retrofit2.Callback;
import retrofit2.Response;

public class OptionsActivity extends LifecycleActivity {

    private OptionsService mOptionsService;
    RadioButton mRadioSortierAufsteigend;
    RadioButton mRadioSortierAbsteigend;
    RadioButton mRadioSortierBubenLinks;
    RadioButton mRadioSortierBubenRechts;
    CheckBox mCheckBoxFarbenTrennen;
    ImageView mAvatar;
    Spinner mSpinnerSoundsatz;
    Spinner mSpinnerGrafikqualitaet;
    /**
     * Highest avatar number, so ids run from 0 to 12 and the navigation methods wrap around 13
     * images.
     */
    final int MAX_IMAGE_ID = 12;
    int mAvatarId =  0;
    /**
     * Set by the two upload callbacks; whichever answer arrives second finds the other flag
     * already true and closes the screen.
     */
    boolean mSoundSaved = false;
    boolean mAvatarSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        mOptionsService = RetrofitFactory.getRetrofitService(OptionsService.class, (MyApplication) getApplication());

        mRadioSortierAufsteigend = findViewById(R.id.radioSortierAufsteigend);
        mRadioSortierAbsteigend = findViewById(R.id.radioSortierAbsteigend);
        mRadioSortierBubenLinks = findViewById(R.id.radioSortierBubenLinks);
        mRadioSortierBubenRechts = findViewById(R.id.radioSortierBubenRechts);

        mCheckBoxFarbenTrennen = findViewById(R.id.checkBoxFarbenTrennen);

        mAvatar = findViewById(R.id.imageViewAvatar);

        mSpinnerSoundsatz = findViewById(R.id.spinnerSoundsatz);
        // Each label's position is the stored "soundsatz" value, e.g. "Flo" is position 2, while
        // the label text itself is what the server receives and returns.
        ArrayAdapter<String> adapterSound = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        adapterSound.add("Kein Sound");
        adapterSound.add("Alex");
        adapterSound.add("Flo");
        adapterSound.add("Role");
        adapterSound.add("Tobi");
        mSpinnerSoundsatz.setAdapter(adapterSound);

        mSpinnerSoundsatz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                optionsChangedAction(mSpinnerSoundsatz);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        loadSettings();
    }

    @Override
    public void onBackPressed() {
        // The dialog buttons, not this method, decide when the activity actually leaves.
        new AlertDialog.Builder(this)
                .setMessage("Möchten Sie die aktuellen Einstellungen speichern?")
                .setPositiveButton("JA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Does not close here; closing happens in the upload callbacks once both
                        // server calls have answered.
                        saveChanges();
                    }
                })
                .setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the inherited back handling directly, skipping this override so
                        // the dialog is not shown again.
                        OptionsActivity.super.onBackPressed();
                    }
                })
                .create()
                .show();
    }

    public void optionsChangedAction(View view){

    }

    private void loadSettings(){
        SharedPreferences sharedPref = getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // A stored 0, or a missing key, selects ascending; any other value selects descending, and
        // saveChanges writes 0 or 1 to match.
        if(sharedPref.getInt("sortierRichtung", 0) == 0){
            mRadioSortierAufsteigend.toggle();
        }else{
            mRadioSortierAbsteigend.toggle();
        }

        if(sharedPref.getInt("sortierBuben", 0) == 0){
            mRadioSortierBubenLinks.toggle();
        }else{
            mRadioSortierBubenRechts.toggle();
        }

        // Both requests are asynchronous, so their callbacks run after the local values below are
        // set and can replace the sound selection.
        mOptionsService.getSound().enqueue(getSoundCallback());
        mOptionsService.getAvatarId().enqueue(getAvatarCallback());


        // Checked is stored as 0 and unchecked as 1, the same encoding saveChanges writes.
        mCheckBoxFarbenTrennen.setChecked(sharedPref.getInt("sortierFarbenTrennen", 0) == 0);

        // The locally stored position shows until the server's sound answer replaces it.
        mSpinnerSoundsatz.setSelection(sharedPref.getInt("soundsatz", 0));
    }

    private Callback<String> getAvatarCallback(){
        return new DefaultCallback<String>(this){
            @Override
            public void callback(Response<String> response) {
                // The server sends the avatar number as text, e.g. a body of "5" gives id 5 and
                // image avatar_005; a non-numeric body makes parseInt throw NumberFormatException.
                mAvatarId  = Integer.parseInt(response.body());
                showAvatarFromId();
            }
        };
    }

    private Callback<String> getSoundCallback(){
        return new DefaultCallback<String>(this){
            @Override
            public void callback(Response<String> response) {
                ArrayAdapter adapter = (ArrayAdapter) mSpinnerSoundsatz.getAdapter();
                // Finds the server's label among the adapter entries; getPosition yields -1 for a
                // label that is not in the list.
                mSpinnerSoundsatz.setSelection(adapter.getPosition(response.body()));

            }
        };
    }

    private void saveChanges(){
        SharedPreferences sharedPref = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("sortierRichtung", mRadioSortierAufsteigend.isChecked()?0:1);
        editor.putInt("sortierBuben", mRadioSortierBubenLinks.isChecked()?0:1);
        editor.putInt("sortierFarbenTrennen", mCheckBoxFarbenTrennen.isChecked()?0:1);
        editor.putInt("soundsatz", mSpinnerSoundsatz.getSelectedItemPosition());
        editor.putInt("avatarId", mAvatarId);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next loadSettings sees the values even before the server calls finish.
        editor.apply();

        // The avatar id is uploaded as a number, while the sound set is sent as its label string,
        // e.g. "Tobi", not as its position.
        mOptionsService.setAvatarId(mAvatarId).enqueue(putAvatarCallback());

        mOptionsService.setSound(String.valueOf(mSpinnerSoundsatz.getSelectedItem())).enqueue(putSoundCallback());
    }

    private Callback<Void> putAvatarCallback(){
        return new DefaultCallback<Void>(this){
            @Override
            public void callback(Response<Void> response) {
                mAvatarSaved = true;
                if(mSoundSaved){
                    OptionsActivity.super.onBackPressed();
                }
            }
        };
    }

    private Callback<Void> putSoundCallback(){
        return new DefaultCallback<Void>(this){
            @Override
            public void callback(Response<Void> response) {
                mSoundSaved = true;
                if(mAvatarSaved){
                    OptionsActivity.super.onBackPressed();
                }
            }
        };
    }

    public void nextAvatarButtonAction(View view){
        // Steps forward with wrap-around over 13 ids: from 12, (12+1)%13 gives 0.
        mAvatarId = (mAvatarId +1)%(MAX_IMAGE_ID+1);
        showAvatarFromId();
    }

    public void previousAvatarButtonAction(View view){
        // Adds 12 instead of subtracting 1 so the modulo never sees a negative value: from 0,
        // (0+12)%13 gives 12; from 5, 17%13 gives 4.
        mAvatarId = (mAvatarId +MAX_IMAGE_ID)%(MAX_IMAGE_ID+1);
        showAvatarFromId();
    }

    private void showAvatarFromId(){
        String id = String.valueOf(mAvatarId);
        // Left-pads to three digits so the id matches drawable names like avatar_007 for id 7; ids
        // with three or more digits stay unchanged.
        while(id.length()<3){
            id = "0" + id;
        }

        // Resolves the drawable by name at runtime; getIdentifier returns 0 when no resource of
        // that name exists.
        int resId = getResources().getIdentifier("avatar_" +id, "drawable", getPackageName());
        mAvatar.setImageResource(resId);
    }

    private void showServerCommunicationError(){
        new AlertDialog.Builder(this)
                .setMessage("Bei der Kommunikation mit dem Server ist ein Fehler aufgetreten. Bitte versuche es " +
                        "zu einem späteren Zeitpunkt nochmals.")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OptionsActivity.super.onBackPressed();
                    }
                })
                .create()
                .show();
    }

    public void openDateschutzerklaerung(View v){
        // Opens the privacy policy page in whichever app handles ACTION_VIEW for that URI.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://datenschutz.example/"));
        startActivity(i);
    }

}
