/*
 * Saves the default shared preferences to a binary file with Java serialization and loads them
 * back, always keeping the four local user identity keys out of the exchange. Both directions
 * first copy those keys into the mUSER_ fields (sauvegardeTemporaireDuUser) and write them back at
 * the end (restaureDuUserTemporaire). These fields are shared state, so the two calls must stay
 * paired in that order. Saving removes the user keys and commits before serializing the getAll
 * map, then restores them. Loading lets only a fixed list of classes be deserialized. It then
 * replaces every preference with the file's entries and re-applies the local user keys.
 */
package com.zenvarix.sevenperso.parametre;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GestionnaireFichierBinPreferences {
    private Context mContext;

    String mUSER_NOM;
    String mUSER_TEL;
    String mUSER_MAIL;
    boolean mUSER_RENSEIGNE;

    public GestionnaireFichierBinPreferences(Context pContext) {
	mContext = pContext;
    }

    /**
     * A null field means the key was absent, so the restore step leaves it unset instead of
     * writing null.
     */
    private void sauvegardeTemporaireDuUser() {

	SharedPreferences lPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	mUSER_NOM = lPref.getString("utilisateur_nom", null);
	mUSER_TEL = lPref.getString("utilisateur_tel", null);
	mUSER_MAIL = lPref.getString("utilisateur_mail", null);
	mUSER_RENSEIGNE = lPref.getBoolean("utilisateur_renseigne", false);
    }

    /**
     * The boolean is always written back, as false when it was absent before the snapshot.
     */
    private void restaureDuUserTemporaire() {
	SharedPreferences lPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	SharedPreferences.Editor lEditor = lPref.edit();
	if (mUSER_NOM != null)
	    lEditor.putString("utilisateur_nom", mUSER_NOM);
	if (mUSER_TEL != null)
	    lEditor.putString("utilisateur_tel", mUSER_TEL);
	if (mUSER_MAIL != null)
	    lEditor.putString("utilisateur_mail", mUSER_MAIL);
	lEditor.putBoolean("utilisateur_renseigne", mUSER_RENSEIGNE);
	lEditor.commit();
    }

    private SharedPreferences prefs_cmi_pwd;

    /**
     * getAll returns a HashMap, string sets are HashSet, and Number is the superclass that the
     * boxed numeric types name when they are deserialized; any other class aborts the read.
     */
    private static final List<String> CLASSES_AUTORISEES = Arrays.asList("java.util.HashMap", "java.util.HashSet",
	    "java.lang.Boolean", "java.lang.Float", "java.lang.Integer", "java.lang.Long", "java.lang.Number",
	    "java.lang.String");

    public boolean saveSharedPreferencesToFile(File pDestinationFile) {
	boolean res = false;
	ObjectOutputStream output = null;
	SharedPreferences lPref = PreferenceManager.getDefaultSharedPreferences(mContext);

	// The snapshot must be taken before the removal below, or the user values would be lost.
	sauvegardeTemporaireDuUser();

	// supprimer les préférences d'USER-INFO car ces éléments ne doivent pas
	// être transmis entre 2 utilisateurs différents
	// Parcontre il doivent être temporairement supprimé car ils seront
	// rétablis à la fin de ce traitement

	SharedPreferences.Editor lEditor = lPref.edit();

	try {
	    lEditor.remove("utilisateur_nom");
	    lEditor.remove("utilisateur_tel");
	    lEditor.remove("utilisateur_mail");
	    lEditor.remove("utilisateur_renseigne");
	    // Committing before getAll keeps the four user keys out of the serialized map.
	    lEditor.commit();

	    output = new ObjectOutputStream(new FileOutputStream(pDestinationFile));
	    output.writeObject(lPref.getAll());
	    res = true;
	} catch (FileNotFoundException fichierIntrouvable) {
	    fichierIntrouvable.printStackTrace();
	} catch (IOException erreurES) {
	    erreurES.printStackTrace();
	} finally {
	    // Runs on success and on failure, so the user keys come back even when the file cannot be
	    // written.
	    restaureDuUserTemporaire();

	    if (output != null) {
		try {
		    output.flush();
		    output.close();
		} catch (IOException ex) {
		    ex.printStackTrace();
		    // A failed close turns an otherwise successful write into false.
		    res = false;
		}
	    }
	}

	return res;
    }

    public boolean loadSharedPreferencesFromFile(File src) {
	boolean res = false;
	ObjectInputStream input = null;
	FileInputStream fluxFichier = null;
	try {
	    fluxFichier = new FileInputStream(src);
	    input = new ObjectInputStream(fluxFichier) {
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		    // A rejected class raises InvalidClassException, an IOException, so the method returns
		    // false.
		    if (!CLASSES_AUTORISEES.contains(desc.getName()))
			throw new InvalidClassException(desc.getName());
		    return super.resolveClass(desc);
		}
	    };
	    SharedPreferences.Editor lPrefEdit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
	    sauvegardeTemporaireDuUser();
	    // clear is only staged in the editor, so if readObject throws below, the current
	    // preferences stay untouched.
	    lPrefEdit.clear();
	    @SuppressWarnings("unchecked")
	    Map<String, ?> entries = (Map<String, ?>) input.readObject();
	    for (Map.Entry<String, ?> entry : entries.entrySet()) {
		Object v = entry.getValue();
		String key = entry.getKey();

		// Values of any other type, such as string sets, are dropped from the import.
		if (v instanceof Boolean)
		    lPrefEdit.putBoolean(key, ((Boolean) v).booleanValue());
		else if (v instanceof Float)
		    lPrefEdit.putFloat(key, ((Float) v).floatValue());
		else if (v instanceof Integer)
		    lPrefEdit.putInt(key, ((Integer) v).intValue());
		else if (v instanceof Long)
		    lPrefEdit.putLong(key, ((Long) v).longValue());
		else if (v instanceof String)
		    lPrefEdit.putString(key, ((String) v));
	    }

	    // SharedPreferences applies the staged clear before the puts, so the result is exactly the
	    // file's supported entries.
	    lPrefEdit.commit();
	    // A stored user value replaces the imported one, so a file's user fields only survive
	    // where the local key was absent.
	    restaureDuUserTemporaire();
	    res = true;
	} catch (FileNotFoundException fichierIntrouvable) {
	    fichierIntrouvable.printStackTrace();

	} catch (IOException erreurES) {
	    erreurES.printStackTrace();
	} catch (ClassNotFoundException erreurClasse) {
	    erreurClasse.printStackTrace();
	} finally {
	    if (null != input)
		try {
		    input.close();
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
	    // Closing the ObjectInputStream also closes the file stream, so the file stream is closed
	    // directly only when the wrapper was never built.
	    if (null == input && null != fluxFichier)
		try {
		    fluxFichier.close();
		} catch (IOException ex) {
		    ex.printStackTrace();
		}
	}
	return res;
    }

}
