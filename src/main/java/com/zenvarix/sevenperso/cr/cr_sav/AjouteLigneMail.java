package com.zenvarix.sevenperso.cr.cr_sav;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvarix.sevenperso.R;
import com.zenvarix.sevenperso.activite_enrichie.ActiviteAvecSauvegardeSurveilleAuto;

/**
 * Classe pour l'ajout d'une ligne de saisie de mail supplémentaire
 */

public class AjouteLigneMail extends LinearLayout implements View.OnClickListener {

    private Context context;
    /**
     * Line id given by the creator; it is returned by getId below.
     */
    private Integer mId; // id permettant de retrouver les lignes
    /**
     * Static, so one value is shared by every line. It holds only the most recent contact-button
     * click.
     */
    public static int mCurrentId; // Variable statique permettant de garder en memoire l'id de la ligne utilisée quand une ligne est selectionnée
    private ImageButton mBoutonImageContact; // bouton image lancant la fenetre de choix de contact lorsqu'il sert a remplir la ligne
    ActiviteAvecSauvegardeSurveilleAuto mActivity;//enclosing activity
    TextView mTextViewMailDUneLigne; // le TextView affichant le mail de la ligne , permet de le recuperer pour l'initialisation
    TextView mTextViewContactDUneLigne; // le TextView affichant le contact de la ligne , permet de le recuperer pour l'initialisation
    private CheckBox checkbox; // la checkbox de la ligne
    /**
     * Request code for startActivityForResult. The picked contact comes back to mActivity under
     * this code.
     */
    int CONTACT_RESULT; // permet de passer l'id de la requete


    public AjouteLigneMail(Context pContext, ActiviteAvecSauvegardeSurveilleAuto pActivity, int pContactResult, AttributeSet attrs, int pId) {
        super(pContext, attrs);
        context = pContext;
        mId = pId;
        mActivity = pActivity;
        CONTACT_RESULT = pContactResult;
        Log.v("CRSAVAjouteLigneMail", "ligne créée : " + pId);
        // The child views are built before the activity is marked unsaved. Creating a line alone
        // counts as an unsaved change.
        init();
        mActivity.mSaved = false;//notify activity that new views have been added
    }

    /**
     * Construit l'apparence de la ligne Contact
     */
    public void init() {

        checkbox = new CheckBox(context);
        checkbox.setOnClickListener(this);
        checkbox.setText("Autre : ");
        checkbox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        checkbox.setTextColor(Color.BLACK);
        checkbox.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(checkbox);

        // création du bouton image "contacts" pour donner la possibilité à l'utilisateur de choisir un contact dans la liste de contacts
        mBoutonImageContact = new ImageButton(context);
        mBoutonImageContact.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mBoutonImageContact.setImageResource(R.drawable.contacts);
        addView(mBoutonImageContact);
        mBoutonImageContact.setOnClickListener(this);

        // création du TextView D'UNE LIGNE  pour donner la possibilité d'afficher le mail
        mTextViewMailDUneLigne = new TextView(context);
        // This same params object is reused for the contact TextView, so changing its margins
        // moves both texts. setMargins takes pixels.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        param.setMargins(5, 0, 0, 0);
        mTextViewMailDUneLigne.setLayoutParams(param);
        mTextViewMailDUneLigne.setGravity(Gravity.LEFT);
        mTextViewMailDUneLigne.setTextColor(getResources().getColor(R.color.noir));
        mTextViewMailDUneLigne.setTextSize(20.0f);

        // création du TextView D'UNE LIGNE pour donner la possibilité d'afficher le contact
        mTextViewContactDUneLigne = new TextView(context);
        mTextViewContactDUneLigne.setLayoutParams(param);
        mTextViewContactDUneLigne.setGravity(Gravity.LEFT);
        mTextViewContactDUneLigne.setTextColor(getResources().getColor(R.color.noir));
        mTextViewContactDUneLigne.setTextSize(20.0f);


        /* ajout des deux TextView a la ligne selectionnee.
         	On peut les placer dans l'ordre que l'on souhaite, je choisis ici de placer celui affichant le mail a la fin.  */
        addView(mTextViewContactDUneLigne);
        // The addView order fixes the display from left to right: checkbox, contact button,
        // contact text, mail text.
        addView(mTextViewMailDUneLigne);

    }

    @Override
    public void onClick(View v) {
        // One listener serves both child views, so they are told apart by identity.
        if (v == mBoutonImageContact) {
            //lance la fenetre de choix de contact
            mCurrentId = mId;// Garde en mémoire l'id de la ligne cliquée dans une variable pouvant etre recupérée par d'autres classes/methodes
            Log.v("CRSAVAjouteLigneMail", "ligne selectionnée : " + mCurrentId);
            // ACTION_PICK on Contacts.CONTENT_URI opens the system contact picker. It is started
            // through mActivity so the result reaches the activity, not this view.
            Intent contactPickerIntent_autre = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            mActivity.startActivityForResult(contactPickerIntent_autre, CONTACT_RESULT);
        } else if (v == checkbox) {
            // A blank or whitespace-only mail forces the box back to unchecked. Once a mail is
            // present, both checking and unchecking mark the activity unsaved.
            if (mTextViewMailDUneLigne.getText().toString().trim().isEmpty()) {
                checkbox.setChecked(false);
                Toast.makeText(context, "Vous devez d'abord sélectionner un contact.", Toast.LENGTH_LONG).show();
            } else {
                mActivity.mSaved = false;//signale une modification a l'activite
            }
        }
    }


    public CheckBox getCheckbox() {
        return checkbox;
    }

    /**
     * Overrides View.getId. It returns the line id from the constructor, not an id set with setId.
     */
    public int getId() {
        return mId;
    }

    public TextView getTextViewMailDUneLigne() {
        return mTextViewMailDUneLigne;
    }

    public TextView getTextViewContactDUneLigne() {
        return mTextViewContactDUneLigne;
    }
}
