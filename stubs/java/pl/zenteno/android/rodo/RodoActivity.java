// A stand-in for the consent (RODO) screen, because that module is not part of this code and is
// not served: a text naming the uses of data picked by RodoAppConnector's flags and an accept
// button, built in code; accepting stores the flag and closes the screen.
package pl.zenteno.android.rodo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RodoActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StringBuilder text = new StringBuilder("Aby korzystać z aplikacji, zaakceptuj zasady przetwarzania danych osobowych (RODO).");
        if (getIntent().getBooleanExtra("ads", false)) {
            text.append("\n\nDane urządzenia służą do wyświetlania reklam.");
        }
        if (getIntent().getBooleanExtra("beacons", false)) {
            text.append("\n\nSygnały pobliskich beaconów służą do wyświetlania powiadomień.");
        }
        if (getIntent().getBooleanExtra("push", false)) {
            text.append("\n\nIdentyfikator aplikacji służy do wysyłania powiadomień push.");
        }
        TextView textView = new TextView(this);
        textView.setText(text);

        Button acceptButton = new Button(this);
        acceptButton.setText("Akceptuję");
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RodoAppConnector.prefs(RodoActivity.this).edit().putBoolean(RodoAppConnector.PREFS_ACCEPTED, true).commit();
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(textView);
        layout.addView(acceptButton);
        setContentView(layout);
    }
}
