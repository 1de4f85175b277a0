/*
 * Shows the loyalty introduction layout and finishes the activity when its continue button is
 * tapped, returning to the screen that was under it.
 */
package net.lantavel.intro;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.lantavel.R;

/**
 * A full-screen introduction to the loyalty programme, closed with its continue button.
 */
public class LoyaltyIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_intro);

        findViewById(R.id.btn_loyalty_intro_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is saved or returned; the screen just closes.
                finish();
            }
        });
    }
}
