/*
 * A dialog without a title that lists the configured languages with their flags and passes the
 * tapped language to a callback. The start page's flag image view is carried along so the callback
 * can update it. The dialog itself neither dismisses on a tap nor stores the choice.
 */
package de.lanribex.beacon.basis.modul.startseite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import de.lanribex.beacon.basis.R;

import java.util.List;

public class StartseiteChooseFlagDl extends Dialog {

    private Context ctxt;
    private List<LanguageW> languages;
    private ImageView ivFlag;
    private ListView lvLanguages;
    StartseiteLanguageChoosedCallback callback;

    /**
     * Instances are only created here, and each call returns a new dialog.
     */
    public static StartseiteChooseFlagDl getInstance (ImageView ivFlat, Context ctxt, List<LanguageW> languages, StartseiteLanguageChoosedCallback callback) {
        return new StartseiteChooseFlagDl(ivFlat, ctxt, languages, callback);
    }

    private StartseiteChooseFlagDl (ImageView ivFlag, Context ctxt, List<LanguageW> languages, StartseiteLanguageChoosedCallback callback) {
        super(ctxt);
        this.ctxt = ctxt;
        this.languages = languages;
        this.ivFlag = ivFlag;
        this.callback = callback;
    }



    /**
     * Must run after setContentView, because the list view is looked up in the dialog's content.
     */
    private void initUI () {
        lvLanguages = (ListView) findViewById(R.id.lv_dl_start_flag);
        StartSeiteFlagSimpleAdapter adapter = new StartSeiteFlagSimpleAdapter(languages, ctxt);
        lvLanguages.setAdapter(adapter);
        lvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes the same list the adapter shows, so the tapped row
                // and the language passed on match.
                callback.languageChosen(languages.get(i), ivFlag, ctxt);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; the platform rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_startseite_flag);
        initUI();
    }

}
