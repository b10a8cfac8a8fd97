/*
 * Groups unrelated static helpers: Parcel field writers that frame each non-null value with a
 * header and a back-patched size, a PBKDF2 key derivation and an AES key schedule that throw
 * CryptoException on bad lengths, a counter-block filler, a validator that turns backup ZIP entry
 * paths into a package name and category map, a lazily created shared IntentServiceClient, and a
 * check that may start an ad debug logging update. Every framed Parcel writer pairs beginHeader
 * with endHeader, so the size placeholder is patched before more data follows. getInstance keeps
 * its state in the companion's instance field. updateAdDebugLogging reads its flag under
 * AdDebugState.lock. The abstract class itself only supplies a translation read and an empty
 * window hook.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.activity.y_2
import androidx.transition.n0_2

import com.google.android.gms.internal.ads.hy
import com.google.android.gms.internal.ads.jn
import com.google.android.gms.internal.ads.qy
import com.google.android.gms.internal.ads.qz
import com.google.android.gms.internal.consent_sdk.a0_2
import com.google.common.util.concurrent.ListenableFuture

import client.ClientInfo
import kotlin.jvm.internal.k_2
import backup.Pair2
import validation.PackageNames
import aes.AesEngine
import crypto.CryptoException
import text.CharEncoding
import addebug.AdDebugState
import addebug.AdLogger

import java.io.ByteArrayOutputStream
import java.io.IOException

import javax.crypto.Mac

/**
 * Only two overrides live on the class; every other helper sits in the companion and needs no
 * instance.
 */
abstract class AppUtils : y_2, n0_2 {

    /**
     * Ignores the group and reports the view's current vertical translation, so the result follows
     * the view as it moves along Y.
     */
    override fun a(group: ViewGroup, view: View): Float {
        return view.translationY
    }

    /**
     * Does nothing with the window.
     */
    override fun d(window: Window) {}

    companion object {

        /**
         * Holds the client that getInstance creates. It is public and mutable, and getInstance
         * hands out whatever is stored here, even a client built from an earlier intent.
         */
        @JvmField
        var instance: IntentServiceClient? = null

        // Header word: field id in the low 16 bits, size in the high 16 bits.
        @JvmStatic fun writeHeaderWithShort(dest: Parcel, header: Int, code: Int) { dest.writeInt(header or (code shl 16)) }
        // Writes a header with a size placeholder and returns the position right after it.
        @JvmStatic fun beginHeader(dest: Parcel, header: Int): Int { dest.writeInt(-0x10000 or header); dest.writeInt(0); return dest.dataPosition() }
        // Patches the size placeholder written by beginHeader.
        @JvmStatic fun endHeader(dest: Parcel, headerPos: Int) { val end = dest.dataPosition(); dest.setDataPosition(headerPos - 4); dest.writeInt(end - headerPos); dest.setDataPosition(end) }
        /**
         * Each nullable writer below omits the field entirely on null; otherwise its payload sits
         * between beginHeader and endHeader. Example: if beginHeader returns 108 and the bundle
         * ends at 140, endHeader writes 32 at position 104 and moves back to 140.
         */
        @JvmStatic fun writeBundle(header: Int, bundle: Bundle?, dest: Parcel) { if (bundle != null) { val pos = beginHeader(dest, header); dest.writeBundle(bundle); endHeader(dest, pos) } }
        @JvmStatic fun writeByteArray(dest: Parcel, header: Int, value: ByteArray?) { if (value != null) { val pos = beginHeader(dest, header); dest.writeByteArray(value); endHeader(dest, pos) } }
        @JvmStatic fun writeBinder(dest: Parcel, header: Int, binder: IBinder?) { if (binder != null) { val pos = beginHeader(dest, header); dest.writeStrongBinder(binder); endHeader(dest, pos) } }
        @JvmStatic fun writeParcelable(dest: Parcel, header: Int, value: Parcelable?, parcelableFlags: Int) { if (value != null) { val pos = beginHeader(dest, header); value.writeToParcel(dest, parcelableFlags); endHeader(dest, pos) } }
        @JvmStatic fun writeString(dest: Parcel, header: Int, value: String?) { if (value != null) { val pos = beginHeader(dest, header); dest.writeString(value); endHeader(dest, pos) } }
        @JvmStatic fun writeStringArray(dest: Parcel, header: Int, value: Array<String>?) { if (value != null) { val pos = beginHeader(dest, header); dest.writeStringArray(value); endHeader(dest, pos) } }
        @JvmStatic fun writeStringList(dest: Parcel, header: Int, value: List<String>?) { if (value != null) { val pos = beginHeader(dest, header); dest.writeStringList(value); endHeader(dest, pos) } }
        /**
         * After the count, a null element is a single 0. A present element gets an int slot, later
         * overwritten with its byte length, followed by its bytes. The placeholder 1 only holds
         * the slot until the real length is known.
         */
        @JvmStatic fun writeParcelableArray(dest: Parcel, header: Int, value: Array<Parcelable?>?, parcelableFlags: Int) { if (value != null) { val pos = beginHeader(dest, header); val N = value.size; dest.writeInt(N); for (item in value) { if (item == null) { dest.writeInt(0) } else { val lengthPos = dest.dataPosition(); dest.writeInt(1); val start = dest.dataPosition(); item.writeToParcel(dest, parcelableFlags); val end = dest.dataPosition(); dest.setDataPosition(lengthPos); dest.writeInt(end - start); dest.setDataPosition(end); } }; endHeader(dest, pos) } }
        /**
         * Same layout as writeParcelableArray, but every element is written with flags 0 since no
         * flags parameter is taken.
         */
        @JvmStatic fun writeParcelableList(dest: Parcel, header: Int, value: List<Parcelable?>?) { if (value != null) { val pos = beginHeader(dest, header); val N = value.size; dest.writeInt(N); for (item in value) { if (item == null) { dest.writeInt(0) } else { val lengthPos = dest.dataPosition(); dest.writeInt(1); val start = dest.dataPosition(); item.writeToParcel(dest, 0); val end = dest.dataPosition(); dest.setDataPosition(lengthPos); dest.writeInt(end - start); dest.setDataPosition(end) } }; endHeader(dest, pos) } }

        // PBKDF2 with an HMAC based PRF and 1000 iterations.
        @JvmStatic
        @Throws(CryptoException::class)
        fun derivePbkdf2Key(salt: ByteArray, password: CharArray, `in`: Int, deterministicSaltFlag: Boolean): ByteArray {
            // keyLength and macLength both come from k_2 for the given mode, and together with two
            // extra bytes they fix the required output size k.
            val keyLength = k_2.c(`in`)
            val macLength = k_2.d(`in`)
            val k = keyLength + macLength + 2
            // The password chars become bytes through CharEncoding, with deterministicSaltFlag
            // passed through, and those bytes go to the PRF object before any block is computed.
            val passwordBytes = CharEncoding.toByteArray(password, deterministicSaltFlag)
            val prf = a0_2(2)
            prf.c(passwordBytes)
            val length = if (k == 0) prf.a else k
            val hashLength = prf.a
            // The output is built from whole hash-sized blocks, rounded up. Example: with k = 50
            // and a 32-byte hash, blockCount is 2, lastBlockLength is 18, and the 64-byte buffer
            // is later cut to 50.
            val extraBlock = if (length % hashLength > 0) 1 else 0
            val blockCount = length / hashLength + extraBlock
            val lastBlockLength = length - (blockCount - 1) * hashLength
            var output = ByteArray(blockCount * hashLength)
            var offset = 0
            for (block in 1..blockCount) {
                val blockLength = prf.a
                val result = ByteArray(blockLength)
                // Each block starts from the salt followed by the block number as four big-endian
                // bytes, so block 1 appends 00 00 00 01.
                var state = ByteArray(salt.size + 4)
                System.arraycopy(salt, 0, state, 0, salt.size)
                val saltLength = salt.size
                state[saltLength] = (block / 16777216).toByte()
                state[saltLength + 1] = (block / 65536).toByte()
                state[saltLength + 2] = (block / 256).toByte()
                state[saltLength + 3] = block.toByte()
                // Each iteration feeds the previous MAC output back through doFinal and XORs it
                // into result, so result ends as the XOR of all 1000 chained outputs.
                for (iteration in 0 until 1000) {
                    if ((prf.c as ByteArrayOutputStream).size() > 0) {
                        prf.b(0)
                    }
                    state = (prf.b as Mac).doFinal(state)
                    for (index in 0 until blockLength) {
                        result[index] = (result[index].toInt() xor state[index].toInt()).toByte()
                    }
                }
                System.arraycopy(result, 0, output, offset, blockLength)
                offset += hashLength
            }
            if (lastBlockLength < hashLength) {
                val trimmed = ByteArray(length)
                System.arraycopy(output, 0, trimmed, 0, length)
                output = trimmed
            }
            // The result must be exactly k bytes; otherwise a CryptoException names both lengths.
            if (output.size != k) {
                val message = String.format("Derived Key invalid for Key Length [%d] MAC Length [%d]", keyLength, macLength)
                throw CryptoException(message)
            }
            return output
        }

        /**
         * Accepts only paths DorvoNoBackup/<category>/[auxiliary folder]/<package>/... that are
         * relative, have no empty, "." or ".." segments, and are unique once a trailing slash is
         * removed. All package folders must name one package. Example:
         * "DorvoNoBackup/external/.dorvono-fallback/com.example.app/x" maps key "fallback_package"
         * to "external/.dorvono-fallback/com.example.app", and "DorvoNoBackup/obb/com.example.app"
         * maps "external_obb" to "obb/com.example.app". Throws when no package folder is found.
         */
        @JvmStatic @Throws(IOException::class) fun parseBackupEntries(entries: ArrayList<String?>): Pair2 { if (entries.size > 200_000) throw IOException("Too many backup entries."); val categories = linkedMapOf<String, String>(); val top = linkedSetOf<String>(); val paths = hashSetOf<String>(); var pkg: String? = null; entries.forEach { entry -> if (entry == null || entry.contains('\\') || entry.startsWith("/") || entry.contains(':')) throw IOException("Unsafe backup path."); val n = entry.removeSuffix("/"); if (!paths.add(n)) throw IOException("Duplicate backup entry."); n.split("/").forEach { if (it.isEmpty() || it == "." || it == "..") throw IOException("Unsafe backup path.") }; val p = n.split("/"); if (p[0] != "DorvoNoBackup") throw IOException("ZIP must contain DorvoNoBackup directly at its top level."); if (p.size == 1) return@forEach; val c = p[1]; if (c !in listOf("internal", "external", "apk", "obb", "media")) throw IOException("Unknown backup category. Use the folder-based backup format."); if (p.size == 2) return@forEach; val fallback = p[2] == ".dorvono-fallback"; val webview = p[2] == ".dorvono-webview"; if (fallback && c !in listOf("external", "obb", "media")) throw IOException("Invalid auxiliary backup folder."); if (webview && c != "internal") throw IOException("Invalid auxiliary backup folder."); val idx = if (fallback || webview) 3 else 2; if (p.size <= idx) return@forEach; val pkgName = p[idx]; try { PackageNames.requireValidPackage(pkgName) } catch (e: IllegalArgumentException) { throw IOException("Invalid backup package folder.", e) }; if (pkg != null && pkg != pkgName) throw IOException("Backup contains multiple package names. Keep one source package per ZIP."); if (c == "external" && p.size > idx + 1 && p[idx + 1] in listOf("obb", "media")) throw IOException("Put OBB and Media in their own categories."); val key = if (webview) "webview" else if (c == "internal" || c == "apk") c else "${if (fallback) "fallback_" else "external_"}${if (c == "external") "package" else c}"; categories[key] = (1..idx).joinToString("/") { p[it] }; top += c; pkg = pkgName }; val found = pkg; if (found == null || categories.isEmpty()) throw IOException("No category/package folders found in this backup."); return Pair2(found, categories, top) }

        // AES key schedule: expands the key into (rounds + 1) * 4 words.
        @JvmStatic
        @Throws(CryptoException::class)
        fun expandAesKey(mode: Int, key: ByteArray): AesEngine {
            val keyLength = k_2.c(mode)
            val k = ByteArray(keyLength)
            var offset = 0
            // Only the first keyLength bytes of key are used. A shorter key makes arraycopy throw
            // an IndexOutOfBoundsException before the length check runs.
            System.arraycopy(key, 0, k, 0, keyLength)
            val engine = AesEngine()
            engine.workingKey = null
            val words = keyLength / 4
            // Accepts 16, 24 or 32 bytes. A length such as 17 gives words 4 but fails words * 4 ==
            // keyLength.
            if (words != 4 && words != 6 && words != 8 || words * 4 != keyLength) {
                throw CryptoException("invalid key length (not 128/192/256)")
            }
            // 4, 6 or 8 words give 10, 12 or 14 rounds, and the schedule holds rounds + 1 rows of
            // four ints, for example 11 rows and 44 words for a 16-byte key.
            engine.rounds = words + 6
            val schedule = Array(words + 7) { IntArray(4) }
            var word = 0
            while (offset < keyLength) {
                // Bytes are packed little-endian into each word, and word shr 2 and word and 3
                // pick the row and column.
                schedule[word shr 2][word and 3] = (k[offset].toInt() and 0xff) or
                        ((k[offset + 1].toInt() and 0xff) shl 8) or
                        ((k[offset + 2].toInt() and 0xff) shl 16) or
                        (k[offset + 3].toInt() shl 24)
                offset += 4
                word++
            }
            val total = (engine.rounds + 1) shl 2
            for (index in words until total) {
                val previous = index - 1
                var temp = schedule[previous shr 2][previous and 3]
                val position = index % words
                // At each multiple of words, the previous word is rotated, substituted and XORed
                // with a round constant. For a 16-byte key, index 4 uses constant 0 and index 40
                // uses constant 9.
                if (position == 0) {
                    val substituted = AesEngine.substituteWord(AesEngine.rotate(temp, 8))
                    val round = index / words - 1
                    temp = substituted xor AesEngine.roundConstants[round]
                } else if (words > 6 && position == 4) {
                    temp = AesEngine.substituteWord(temp)
                }
                val row = schedule[index shr 2]
                val source = index - words
                // Each new word is temp XORed with the word one key length back.
                row[index and 3] = temp xor schedule[source shr 2][source and 3]
            }
            // The engine receives the schedule only after every word is filled.
            engine.workingKey = schedule
            return engine
        }

        // Little-endian counter in the first four bytes, the rest of the 16-byte block cleared.
        @JvmStatic
        fun prepareCounterBlock(counter: Int, block: ByteArray) {
            // block must hold at least 16 bytes. Example: counter 0x01020304 gives 04 03 02 01
            // followed by twelve zeros.
            block[0] = counter.toByte()
            block[1] = (counter shr 8).toByte()
            block[2] = (counter shr 16).toByte()
            block[3] = (counter shr 24).toByte()
            for (index in 4..15) {
                block[index] = 0
            }
        }

        /**
         * Synchronized, so concurrent first calls build only one client. Later calls return the
         * stored client and ignore the context and intent they pass.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, intent: Intent): ServiceClient {
            val i = instance ?: run {
                // The application context is kept instead of the caller's. The client is then
                // given a ServiceClientCallback and registered in its own connection's client list
                // before being published.
                val new = IntentServiceClient(context.applicationContext, intent)
                new.callback = ServiceClientCallback(new)
                new.connection.clients.add(new)
                instance = new
                new
            }
            return i
        }

        @JvmStatic
        fun updateAdDebugLogging(context: Context) {
            AdDebugState.lock
            // Nothing happens unless jn.a.r() yields true.
            if (jn.a.r() as Boolean) {
                val enabled = try {
                    // Reads the global developer options flag, defaulting to 0. If reading fails,
                    // the warning is logged and the method returns without any update.
                    Settings.Global.getInt(context.contentResolver, "development_settings_enabled", 0)
                } catch (e: Exception) {
                    AdLogger.warn("Fail to determine debug setting.", e)
                    return
                }
                if (enabled != 0) {
                    // The flag is read under AdDebugState.lock. An update starts only when
                    // developer options are on and logging is not already enabled.
                    val loggingEnabled = synchronized(AdDebugState.lock) { AdDebugState.loggingEnabled }
                    if (!loggingEnabled) {
                        val future: ListenableFuture<*> = hy(context).j()
                        ClientInfo.version
                        AdLogger.info("Updating ad debug logging enablement.")
                        // The future from hy(context).j() is passed to qz.h together with a label
                        // and qy.h, and the method returns without waiting for it.
                        qz.h(future, "AdDebugLogUpdater.updateEnablement", qy.h)
                        return
                    }
                }
            }
        }
    }
}
