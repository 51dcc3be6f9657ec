/*
 * Shows the memo lines of the dossier named by the intent extra nom_dossier, and lets the user add
 * lines, tick them and save them. onCreate loads the DossierBO and copies its lines into
 * mListeMemoItem, unchecked first and checked after. It hands that list to MemoListeAdapter, which
 * edits the same LigneMemoBO objects in place. The add button inserts an empty line at the top.
 * The save button replaces the dossier's lines with this reordered list, writes the XML, starts
 * PDFMemoTacheAsynchrone and closes the screen.
 */
package com.zenvarix.sevenperso.memo;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.objet_metier.Dossier.DossierBO;
import com.zenvarix.sevenperso.objet_metier.Dossier.LigneMemoBO;
import com.zenvarix.sevenperso.pdf.PDFMemoTacheAsynchrone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MemoListeVueActivity extends ListActivity implements View.OnClickListener {

    int mI;
    ArrayList<HashMap<String, String>> mListItem = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the lines in display order; the adapter shares this list and it is later saved back in
     * the same order.
     */
    ArrayList<LigneMemoBO> mListeMemoItem = new ArrayList<LigneMemoBO>();
    private ListView mList;
    private MemoListeAdapter mSchedule;
    private TextView mTVEnregistrer, mTVAjouter;
    private MemoListeAdapter mMemoListeAdapter;
    private DossierBO mDossier;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memo_main);
        mList = getListView();
        try {
            // Récupération du dossier fourni par l'intent
            mDossier = new DossierBO(getIntent().getCharSequenceExtra("nom_dossier").toString());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ajout à une liste temporaire
        // uniquement des items non cochés
        for (LigneMemoBO lLigneMemo : mDossier.getmListeMemo()) {
            // The two passes keep the original relative order inside each group; for example, A
            // (done), B, C (done) becomes B, A, C.
            if (!lLigneMemo.ismFait()) {
                mListeMemoItem.add(lLigneMemo);
            }
        }
        // puis des items cochés
        for (LigneMemoBO lLigneMemo : mDossier.getmListeMemo()) {
            if (lLigneMemo.ismFait()) {
                mListeMemoItem.add(lLigneMemo);
            }
        }
        // Création et affectation de l'adapter
        mMemoListeAdapter = new MemoListeAdapter(this, getBaseContext(), R.layout.memo_liste_item, mListeMemoItem);
        mList.setAdapter(mMemoListeAdapter);
        // Runs after setContentView, because the lookups in getViews need the layout to be in
        // place.
        init();
    }

    public void getViews() {
        mTVEnregistrer = findViewById(R.id.memo_enregistrer);
        mTVAjouter = findViewById(R.id.memo_ajouter);
    }

    public void setListener() {
        mTVEnregistrer.setOnClickListener(this);
        mTVAjouter.setOnClickListener(this);
    }

    public void init() {
        getViews();
        setListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.memo_ajouter:
                // Doit supprimer le focus à l'item sinon le add ne se produit pas à 0 mais au dessus de l'élément sélectionné
                View lCurrentFocus = getCurrentFocus();
                if (lCurrentFocus != null) {
                    lCurrentFocus.clearFocus();
                }
                // A blank, unchecked line goes in at index 0 so it appears first; the adapter sees
                // it because it holds this same list.
                mListeMemoItem.add(0, new LigneMemoBO("", false));
                mMemoListeAdapter.notifyDataSetChanged();
                break;
            case R.id.memo_enregistrer:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View lFocusEnregistrer = getCurrentFocus();
                // The keyboard is hidden only when some view has focus, since the window token
                // comes from that view.
                if (lFocusEnregistrer != null) {
                    inputMethodManager.hideSoftInputFromWindow(lFocusEnregistrer.getWindowToken(), 0);
                }
                // The stored order becomes the display order, with unchecked lines first, and
                // includes any lines just added.
                mDossier.setmListeMemo(mListeMemoItem);
                try {
                    mDossier.ecritXml(getApplicationContext());
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the write fails, the method returns early, so no PDF task starts and the
                    // screen stays open.
                    return;
                }
                (new PDFMemoTacheAsynchrone()).execute(getApplicationContext());
                // The screen closes right after the PDF task starts, and that task runs with the
                // application context rather than this activity.
                finish();
                break;

            default:
                break;
        }
    }

}
