/*
 * Tests channel reading against zip files built on the fly. apk writes a small zip and, when pairs
 * are given, splices an APK Signing Block in front of its Central Directory. installMarket
 * registers such a file as the market package's source in Robolectric's package manager. The tests
 * then read through ChannelHelper, PayloadReader, ChannelReader and ApkUtil.
 */
package com.garnorio.ccpay.utils.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.garnorio.ccpay.ServerTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ChannelReaderTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A zip with the given comment, and with an APK Signing Block of the given id/value pairs (id,
     * then its text) before its Central Directory when pairs are given.
     */
    private File apk(String comment, Object... pairs) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.setComment(comment);
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[]{1, 2, 3});
        }
        byte[] bytes = zipped.toByteArray();
        ByteBuffer zipBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The End of Central Directory record is 22 fixed bytes followed by the comment;
        // comment.length() counts bytes here only because the comments used are ASCII.
        int eocd = bytes.length - 22 - comment.length();
        // Bytes 16 to 19 of that record hold the Central Directory's file offset, which is also
        // where the block is inserted.
        int centralDir = zipBuffer.getInt(eocd + 16);
        ByteArrayOutputStream values = new ByteArrayOutputStream();
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] value = ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8);
            // Each pair is an 8-byte length, counting the 4-byte id plus the value, then the id
            // and the value: "other" gives length 9 and 17 bytes in all.
            values.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(value.length + 4).putInt((Integer) pairs[i]).array());
            values.write(value);
        }
        // The size field counts everything after the leading size: the pairs, the repeated 8-byte
        // size and the 16-byte magic, hence 24 extra.
        int size = values.size() + 24;
        // The leading size adds 8 more; with no pairs the block is empty and the file stays a
        // plain zip.
        ByteBuffer block = ByteBuffer.allocate(pairs.length == 0 ? 0 : size + 8).order(ByteOrder.LITTLE_ENDIAN);
        if (pairs.length > 0) {
            block.putLong(size).put(values.toByteArray()).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            // Shifting the offset by the block's length keeps the EOCD pointing at the Central
            // Directory, which now follows the block.
            zipBuffer.putInt(eocd + 16, centralDir + block.capacity());
        }
        File file = File.createTempFile("market", ".apk");
        file.deleteOnExit();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(bytes, 0, centralDir);
            out.write(block.array());
            out.write(bytes, centralDir, bytes.length - centralDir);
        }
        return file;
    }

    private void installMarket(File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.garnorio.market";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        // The last step of the first test relies on installing the same package name again to
        // replace the earlier file.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void channelIsReadFromTheInstalledMarketApk() throws Exception {
        assertEquals("", ChannelHelper.getChannel(app));
        installMarket(apk("", 7, "other", ChannelReader.CHANNEL_BLOCK_ID, "peach-store"));
        assertEquals("peach-store", ChannelHelper.getChannel(app));
        installMarket(apk(""));
        assertEquals("", ChannelHelper.getChannel(app));
    }

    @Test
    public void payloadsAreFoundByIdInTheSigningBlockOnly() throws Exception {
        File signed = apk("market build", 7, "other", ChannelReader.CHANNEL_BLOCK_ID, "peach-store");
        assertEquals("peach-store", PayloadReader.getString(signed, ChannelReader.CHANNEL_BLOCK_ID));
        assertArrayEquals("other".getBytes(StandardCharsets.UTF_8), PayloadReader.get(signed, 7));
        assertNull(PayloadReader.get(signed, 8));
        // The zip's "market build" comment is not read as a payload when there is no signing
        // block.
        assertNull(PayloadReader.getString(apk("market build"), ChannelReader.CHANNEL_BLOCK_ID));
        assertNull(ChannelReader.get(apk("market build")));
        try (RandomAccessFile file = new RandomAccessFile(signed, "r")) {
            Pair<ByteBuffer, Long> block = ApkUtil.findApkSigningBlock(file.getChannel());
            byte[] zip = Files.readAllBytes(apk("market build").toPath());
            // The 12-byte comment puts the unsigned zip's EOCD 34 bytes from the end. Its Central
            // Directory offset is where the block starts in the signed file, and the pair's second
            // value must equal it.
            assertEquals(ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 34 + 16), (long) block.getSecond());
            assertEquals(2, ApkUtil.findIdValues(block.getFirst()).size());
        }
    }
}
