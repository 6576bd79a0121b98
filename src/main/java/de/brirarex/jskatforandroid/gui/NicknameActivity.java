/*
 * Lets the user choose a nickname when the skat server reported that none exists. Save sends the
 * text through OptionsService, and the result comes back in DefaultCallback's callback method. If
 * the response has an "error" entry, that message is shown on the input field. Otherwise the
 * nickname is stored in "prefs" next to the email saved by LoginActivity, and the menu is opened.
 */
package de.brirarex.jskatforandroid.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import de.brirarex.jskatforandroid.MyApplication;
import de.brirarex.jskatforandroid.R;
import de.brirarex.jskatforandroid.rest.DefaultCallback;
import de.brirarex.jskatforandroid.rest.OptionsService;
import de.brirarex.jskatforandroid.rest.RetrofitFactory;

import java.util.Map;

import retrofit2.Response;

public class NicknameActivity extends Activity {

    private EditText nickNameEditText;
    private OptionsService optionsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);

        // The service is created once here and reused for every save attempt.
        optionsService = RetrofitFactory.getRetrofitService(OptionsService.class, (MyApplication) getApplication());

        nickNameEditText = findViewById(R.id.nicknameEditText);
    }

    public void speichernButtonClick(View view) {
        final String nameToSave = nickNameEditText.getText().toString();

        optionsService.changeNickname(nameToSave).enqueue(new DefaultCallback<Map<String, String>>(this) {
            @Override
            public void callback(Response<Map<String, String>> response) {
                // The presence of the "error" key means the name was rejected; its value becomes
                // the field's error text and nothing is saved.
                if(response.body().containsKey("error")){
                    // handle error
                    nickNameEditText.setError(response.body().get("error"));
                }else {
                    // Storing the nickname lets MenuActivity show it together with the stored
                    // email.
                    SharedPreferences sharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("nickname", nameToSave);
                    editor.apply();
                    Intent intent = new Intent(NicknameActivity.this, MenuActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
