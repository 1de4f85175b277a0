/*
 * Lets the user toggle three destination cards and passes the choices on to DestinationsActivity.
 * Each card's click listener flips its own boolean field and darkens or clears the card's image to
 * show that state. The continue button hands the three fields to openDestinations, which shows a
 * toast until at least one is set and otherwise starts the next screen with them as boolean
 * extras.
 */
package net.lantavel.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import net.lantavel.R;
import net.lantavel.utils.BackButton;

public class DestinationPickerActivity extends BaseActivity {

    private BackButton btnBack;
    private Button btnOk;
    private CardView spaCardView, wineCardView, beachCardView;
    private ImageView spaBackground, wineBackground, beachBackground;

    /**
     * All three start off, so on a fresh screen the continue button only shows the error toast
     * until a card is tapped.
     */
    private boolean spaChecked = false;
    private boolean wineChecked = false;
    private boolean beachChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_picker);

        spaCardView = findViewById(R.id.spa_card_view);
        spaBackground = findViewById(R.id.spa_background);
        spaCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, so a second tap on the same card returns it to
                // unselected.
                spaChecked = !spaChecked;
                if(spaChecked) {
                    // MULTIPLY with dark grey scales every pixel's colour down, darkening the
                    // picture to mark it as chosen.
                    spaBackground.setColorFilter(getResources().getColor(R.color.greyDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    // The one-argument setColorFilter uses SRC_ATOP, and a fully transparent
                    // colour drawn that way leaves the image as it was, which undoes the
                    // darkening.
                    spaBackground.setColorFilter(getResources().getColor(R.color.transparent));
                }
            }
        });

        wineCardView = findViewById(R.id.wine_card_view);
        wineBackground = findViewById(R.id.wine_background);
        wineCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wineChecked = !wineChecked;
                if(wineChecked) {
                    wineBackground.setColorFilter(getResources().getColor(R.color.greyDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    wineBackground.setColorFilter(getResources().getColor(R.color.transparent));
                }
            }
        });

        beachCardView = findViewById(R.id.beach_card_view);
        beachBackground = findViewById(R.id.beach_background);
        beachCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beachChecked = !beachChecked;
                if(beachChecked) {
                    beachBackground.setColorFilter(getResources().getColor(R.color.greyDark), PorterDuff.Mode.MULTIPLY);
                } else {
                    beachBackground.setColorFilter(getResources().getColor(R.color.transparent));
                }
            }
        });

        btnBack = findViewById(R.id.button_back);
        btnOk = findViewById(R.id.button_continue);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDestinations();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openDestinations() {
        // With none of the three set the user stays on this screen.
        if(!spaChecked && !wineChecked && !beachChecked) {
            Toast.makeText(this, getResources().getString(R.string.destinations_error), Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this, DestinationsActivity.class);
            // DestinationsActivity reads these three keys back with getBoolean; unselected cards
            // are sent as false rather than left out.
            i.putExtra("spa", spaChecked);
            i.putExtra("wine", wineChecked);
            i.putExtra("beach", beachChecked);
            startActivity(i);
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }
}
