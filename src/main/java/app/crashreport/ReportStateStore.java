/*
 * Keeps crash report state in a crash-reports folder under the app's files: one JSON file named
 * state beside one JSON file per report, each written through AtomicFile. Changes to the state go
 * through mutate, which holds the class lock while it reads the state and hands it, with the
 * folder, to a StateUpdate that must call writeState itself. encrypt and decrypt seal strings with
 * an AES-GCM key that key creates in the AndroidKeyStore on first use.
 */
package app.crashreport;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;
import android.util.Base64;

import com.dorvono.app.DorvoNoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The crash report directory: one state file beside the report files, changed one update at a
 * time under this class's lock.
 */
public final class ReportStateStore {
	/**
	 * Changing the alias makes key create a new key, so text encrypted before can no longer be
	 * decrypted.
	 */
	private static final String KEY_ALIAS = "dorvono_crash_reports";
	/**
	 * Held weakly so this field alone does not keep a throwable alive; clearReports resets it
	 * along with lastFailureSource.
	 */
	public static volatile WeakReference<Throwable> lastFailure = new WeakReference<>(null);
	public static volatile String lastFailureSource = "";
	/** Digest of this process's name, set when the application starts. */
	public static volatile String processHash = "";

	private ReportStateStore() {}

	public static File stateDir(Context context) {
		// Creates the folder on each call; the result of mkdirs is ignored, so a failure shows
		// only when a file in it is used.
		File directory = new File(context.getFilesDir(), "crash-reports");
		directory.mkdirs();
		return directory;
	}

	public static boolean isEnabled(JSONObject state) {
		// A state without an enabled key, such as the empty object readState gives for a missing
		// file, counts as off.
		return state.optBoolean("enabled", false);
	}

	/** Report files, oldest first. */
	@SuppressWarnings("unchecked")
	public static List<File> listReports(File directory) {
		File[] files = directory.listFiles(new ReportFileFilter(0));
		List<File> reports = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
		reports.sort(Comparator.comparingLong(new FileModifiedTimeFunction()));
		return reports;
	}

	public static List<File> reportFiles(Context context) {
		return listReports(stateDir(context));
	}

	/** Forgets the last failure seen, once its reports are gone. */
	public static void clearReports(Context context) {
		lastFailure = new WeakReference<>(null);
		lastFailureSource = "";
	}

	public static JSONObject readState(File file) throws IOException, JSONException {
		// A missing state file reads as an empty object, so the first update starts from nothing.
		if (!file.isFile()) return new JSONObject();
		return new JSONObject(new String(new AtomicFile(file).readFully(), StandardCharsets.UTF_8));
	}

	public static void writeState(File directory, JSONObject state) throws IOException {
		write(new File(directory, "state"), state.toString());
	}

	private static void write(File file, String text) throws IOException {
		AtomicFile atomic = new AtomicFile(file);
		// AtomicFile writes beside the real file and swaps it in only at finishWrite, so an
		// interrupted write leaves the previous contents readable.
		FileOutputStream out = atomic.startWrite();
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			atomic.finishWrite(out);
		} catch (IOException e) {
			atomic.failWrite(out);
			throw e;
		}
	}

	/** Writes the record as its own file; receiptKey, when given, names the exit it came from. */
	public static boolean storeReport(File directory, JSONObject state, JSONObject record, String receiptKey,
			long now) throws IOException, JSONException {
		if (receiptKey != null) record.put("receipt", receiptKey);
		// A record without report_id throws here before anything is written; otherwise it is saved
		// as <report_id>.json.
		write(new File(directory, record.getString("report_id") + ".json"), record.toString());
		state.put("last_report", now).put("status", "Report saved; it is sent on an unmetered network.");
		// The state is saved only after the report file, so a recorded last_report follows a saved
		// report.
		writeState(directory, state);
		return true;
	}

	/** Applies one update to the state of this app's report directory. */
	public static synchronized Object mutate(Context context, StateUpdate update) throws Exception {
		File directory = stateDir(context);
		// Read and update share the lock, so two updates through mutate cannot start from the same
		// state and lose one change; mutate itself writes nothing and returns what the update
		// returns.
		return update.update(directory, readState(new File(directory, "state")));
	}

	/** Notes a failed guest start in the state, whatever became of its report. */
	public static void handleStartupFailure(DorvoNoApplication application) {
		try {
			mutate(application, (directory, state) -> {
				// optInt gives 0 for an absent count, so the first failure stores 1.
				state.put("startup_failures", state.optInt("startup_failures") + 1)
						.put("last_startup_failure", System.currentTimeMillis());
				writeState(directory, state);
				return null;
			});
		} catch (Exception ignored) {
			// Like the report itself, this note never breaks the caller.
		}
	}

	public static String encrypt(String text) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key());
		// The keystore chooses a fresh IV at init, so the IV must travel with the ciphertext,
		// which ends in the GCM tag.
		byte[] iv = cipher.getIV(), sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// Layout: a length byte, the IV, then ciphertext and tag; a 12-byte IV, a 5-byte text and
		// a 16-byte tag give 1 + 12 + 5 + 16 = 34 bytes before Base64.
		return Base64.encodeToString(ByteBuffer.allocate(1 + iv.length + sealed.length).put((byte) iv.length)
				.put(iv).put(sealed).array(), Base64.NO_WRAP);
	}

	public static String decrypt(String text) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		ByteBuffer data = ByteBuffer.wrap(Base64.decode(text, Base64.NO_WRAP));
		// Reverses the layout that encrypt writes: the first byte sizes the IV, and all bytes
		// after the IV are ciphertext plus tag.
		byte[] iv = new byte[data.get()];
		data.get(iv);
		byte[] sealed = new byte[data.remaining()];
		data.get(sealed);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// A 128-bit tag, the length the encrypting cipher appends by default; a changed text or
		// another key makes doFinal throw.
		cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, iv));
		return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
	}

	/** The device-bound key in the AndroidKeyStore, made on first use. */
	private static synchronized SecretKey key() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
			KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
			CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Synchronized so two threads cannot both find the alias missing and each generate a key.
		KeyStore store = KeyStore.getInstance("AndroidKeyStore");
		store.load(null);
		if (store.containsAlias(KEY_ALIAS)) return (SecretKey) store.getKey(KEY_ALIAS, null);
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		// The key only allows GCM without padding, so encrypt and decrypt must keep
		// AES/GCM/NoPadding.
		generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).setKeySize(256).build());
		return generator.generateKey();
	}
}
