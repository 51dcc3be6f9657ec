/*
 * Builds one table row for a progress-stage recipient: a left cell with plus and minus buttons
 * beside the e-mail, and a right cell showing the name, both as plain text views. Clicking plus
 * asks the parent table to insert a new row, brings it into focus, remembers it in a static field
 * and opens the contacts picker; clicking minus removes this row. After either click the hosting
 * activity is told to watch for changes and is marked unsaved. toString gives the row's saved
 * form, and aUnSens reports whether an e-mail is present.
 */
package com.zenvarix.sevenperso.parametre.stade_avancement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvarix.sevenperso.objet_metier.DestinataireSaBO;

public class LigneDestinataire extends Ligne implements View.OnClickListener {
    public static final String NUMERO_VERSION_1 = "NVER1";
    public static final int TAILLE_TAB_NUMERO_VERSION_1 = 7;
    private static final String DESTINATAIRE_CLIENT = "Les e-mail du client du dossier";
    public static final int VERSION = 0;
    public static final int TEXTE_AVANCEMENT = 2;
    public static final int AVANCEMENT = 1;

    private static final int TEXT_SIZE = 17;
    private static final int TEXT_COLOR = Color.BLACK;
    /**
     * Shared by all instances: it holds the row made by the last plus click, because the contacts
     * picker answers the activity later rather than this click handler.
     */
    public static LigneDestinataire mLigneDestinataireARemplir;
    TextView mTextViewMailDestinataire;
    TextView mEditTextNomDestinataire;
    private Button mBoutonPlusDestinataire;
    private Button mBoutonMoinsDestinataire;
    private Context mContext;

    /**
     * Cell widths come from the activity's screen width: with LARGEUR_ECRAN = 1080, the mail cell
     * gets (int)(1080 * 0.25) = 270 and the name cell (int)(1080 * 0.73) = 788, each with margins
     * of 10 on every side.
     */
    public LigneDestinataire(Context pContext, DestinataireSaBO pDestinataireCourant) {
        super(pContext);
        mContext = pContext;
        LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams WRAP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        setGravity(Gravity.BOTTOM);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TableRow.LayoutParams lMailDestinataireLayoutParams = new TableRow.LayoutParams((int) (ParametreStadeAvancementActivity.LARGEUR_ECRAN * 0.25), LayoutParams.MATCH_PARENT);
        lMailDestinataireLayoutParams.setMargins(10, 10, 10, 10);
        LinearLayout mLayoutMailDestinataire = new LinearLayout(getContext());
        mTextViewMailDestinataire = new TextView(getContext());
        mTextViewMailDestinataire.setTextColor(TEXT_COLOR);
        mTextViewMailDestinataire.setTextSize(TEXT_SIZE);
        mTextViewMailDestinataire.setText(pDestinataireCourant.getmMail());
        mTextViewMailDestinataire.setLayoutParams(WRAP);
        mTextViewMailDestinataire.setPadding(10, 0, 0, 0);

        mBoutonPlusDestinataire = new Button(getContext());
        mBoutonPlusDestinataire.setOnClickListener(this);
        mBoutonPlusDestinataire.setText("  +  ");
        mBoutonPlusDestinataire.setLayoutParams(WRAP);

        mBoutonMoinsDestinataire = new Button(getContext());
        mBoutonMoinsDestinataire.setOnClickListener(this);
        mBoutonMoinsDestinataire.setText("  -  ");
        mBoutonMoinsDestinataire.setLayoutParams(WRAP);

        // Pour la ligne des e-mails du client du dossier, le bouton moins reste grisé (non utilisable).
        if (pDestinataireCourant.getmMail().equals(DESTINATAIRE_CLIENT)) {
            // The check is an exact match on the label text, so any row whose mail equals it,
            // including the one the single-argument constructor builds, cannot remove itself
            // through its own button.
            mBoutonMoinsDestinataire.setEnabled(false);
        }
        mLayoutMailDestinataire.addView(mBoutonPlusDestinataire);
        mLayoutMailDestinataire.addView(mBoutonMoinsDestinataire);
        mLayoutMailDestinataire.addView(mTextViewMailDestinataire);
        mLayoutMailDestinataire.setLayoutParams(lMailDestinataireLayoutParams);
        mLayoutMailDestinataire.setGravity(Gravity.CENTER_VERTICAL);
        addView(mLayoutMailDestinataire);

        TableRow.LayoutParams lNomDestinataireLayoutParams = new TableRow.LayoutParams((int) (ParametreStadeAvancementActivity.LARGEUR_ECRAN * 0.73), LayoutParams.MATCH_PARENT);
        lNomDestinataireLayoutParams.setMargins(10, 10, 10, 10);

        LinearLayout lLayoutTexteDestinataire = new LinearLayout(getContext());
        mEditTextNomDestinataire = new TextView(getContext());
        mEditTextNomDestinataire.setTextColor(TEXT_COLOR);
        mEditTextNomDestinataire.setTextSize(TEXT_SIZE);
        mEditTextNomDestinataire.setText(pDestinataireCourant.getmNom());
        mEditTextNomDestinataire.setLayoutParams(WRAP);


        lLayoutTexteDestinataire.addView(mEditTextNomDestinataire);
        lLayoutTexteDestinataire.setLayoutParams(lNomDestinataireLayoutParams);
        lLayoutTexteDestinataire.setGravity(Gravity.CENTER_VERTICAL);
        addView(lLayoutTexteDestinataire);
    }

    /**
     * Default client row: its mail is the client label, so its minus button is disabled and
     * aUnSens returns true for it.
     */
    public LigneDestinataire(Context pContext) {
        this(pContext, new DestinataireSaBO(DESTINATAIRE_CLIENT, "Le nom du client du dossier"));
    }

    @Override
    public String toString() {
        String valeur = NUMERO_VERSION_1 + ">!<" + mTextViewMailDestinataire.getText().toString().trim() + ">!<" + mEditTextNomDestinataire.getText().toString().trim() + ">!<";
        return valeur;
    }

    /**
     * Both branches go on to the activity calls at the end, so mContext must be a
     * ParametreStadeAvancementActivity or those casts throw ClassCastException.
     */
    @Override
    public void onClick(View pView) {
        if (pView == mBoutonPlusDestinataire) {
            // The cast requires this row to sit directly in a TableLayoutDesLignesDestinataire;
            // the row it returns is then focused through its own parent.
            TableLayoutDesLignesDestinataire lParent = (TableLayoutDesLignesDestinataire) getParent();
            LigneDestinataire lLigneDestinataire = lParent.ajouteDestinataire(this);
            ViewParent grandP = lLigneDestinataire.getParent();
            grandP.requestChildFocus(lLigneDestinataire, lLigneDestinataire);
            // Appeler l'activité contacts
            LigneDestinataire.mLigneDestinataireARemplir = lLigneDestinataire;
            // Request code 1 identifies this pick when the result comes back to the activity, and
            // the cast below requires mContext to be an Activity.
            Intent lContactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            ((Activity) mContext).startActivityForResult(lContactPickerIntent, 1);
        } else if (pView == mBoutonMoinsDestinataire) {
            removeLigne(this);
        }
        ((ParametreStadeAvancementActivity) mContext).surveilleModifications();
        ((ParametreStadeAvancementActivity) mContext).mSaved = false;
    }

    /**
     * Static so any recipient row can be removed; the index is logged before removeView because
     * afterwards indexOfChild would return -1.
     */
    public static void removeLigne(LigneDestinataire pigneDestinataire) {
        TableLayout lParent = (TableLayout) pigneDestinataire.getParent();
        Log.v("LigneDestinataire", "indexOfChild()=" + lParent.indexOfChild(pigneDestinataire));
        lParent.removeView(pigneDestinataire);
    }

    @Override
    public boolean aUnSens() {
        // A mail made only of spaces counts as empty, matching the trimmed value toString saves.
        return !mTextViewMailDestinataire.getText().toString().trim().isEmpty();
    }
}
