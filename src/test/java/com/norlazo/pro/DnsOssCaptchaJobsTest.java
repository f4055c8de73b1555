/*
 * Covers the bridge jobs whose answers come from worker threads: DNS lookups with timeouts,
 * uploads to a local object-storage server, and the captcha dialog. setUp starts the shell afresh
 * for each test. The storage tests start an OssServer over a temporary folder and tearDown stops
 * it. Results are awaited with waitForSent or waitFor, because they arrive after the call returns.
 * The server keeps each object as a file under root/bucket/name, so the tests check those files
 * directly.
 */
package com.norlazo.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import ossserver.OssServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** DNS, storage upload and captcha jobs from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DnsOssCaptchaJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHost host;
    /**
     * Set only by the storage tests; tearDown stops it only when one was started.
     */
    private OssServer oss;

    @Before
    public void setUp() throws Exception {
        AppHost.resetGate();
        host = AppHost.startShell();
    }

    @After
    public void tearDown() {
        if (oss != null) oss.stop();
    }

    /**
     * A resolvable host answers with its address, and one that fails answers with the host name
     * itself once its timeout has passed.
     */
    @Test
    public void reqDnsIpResolvesAHostAndGivesTheHostBackAfterTheTimeout() throws Exception {
        host.call("reqDnsIp", "{\"host\":\"localhost\",\"timeout\":3000}");
        host.waitForSent("oTj_OnDnsIp", 1);
        assertEquals("{\"ip\":\"127.0.0.1\"}", AppHost.sent("oTj_OnDnsIp").get(0));
        host.call("reqDnsIp", "{\"host\":\"no-such-host.invalid\",\"timeout\":600}");
        host.waitForSent("oTj_OnDnsIp", 2);
        assertEquals("{\"ip\":\"no-such-host.invalid\"}", AppHost.sent("oTj_OnDnsIp").get(1));
        // A second request while the first still waits: each gets its own answer.
        host.call("reqDnsIp", "{\"host\":\"other-host.invalid\",\"timeout\":600}");
        host.call("reqDnsIp", "{\"host\":\"127.0.0.2\",\"timeout\":3000}");
        host.waitForSent("oTj_OnDnsIp", 4);
        // Compared as a set, since the 600 ms failure and the literal address can finish in either
        // order.
        assertEquals(new HashSet<>(Arrays.asList("{\"ip\":\"other-host.invalid\"}", "{\"ip\":\"127.0.0.2\"}")),
                new HashSet<>(AppHost.sent("oTj_OnDnsIp").subList(2, 4)));
    }

    @Test
    public void reqDnsListsFillsEveryEntry() throws Exception {
        // Each entry of lists gets an ip field added, in input order, and op is echoed back beside
        // them.
        host.call("reqDnsLists", "{\"op\":\"login\",\"timeout\":3000,\"lists\":[{\"host\":\"localhost\"},{\"host\":\"127.0.0.1\"}]}");
        host.waitForSent("oTj_OnDnsLists", 1);
        assertEquals("{\"op\":\"login\",\"lists\":[{\"host\":\"localhost\",\"ip\":\"127.0.0.1\"},{\"host\":\"127.0.0.1\",\"ip\":\"127.0.0.1\"}]}",
                AppHost.sent("oTj_OnDnsLists").get(0));
    }

    @Test
    public void reqDnsListsWithoutListsAnswersAnEmptyList() throws Exception {
        // With no lists field, the answer keeps op and gives an empty list.
        host.call("reqDnsLists", "{\"op\":\"x\",\"timeout\":1000}");
        host.waitForSent("oTj_OnDnsLists", 1);
        assertEquals("{\"op\":\"x\",\"lists\":[]}", AppHost.sent("oTj_OnDnsLists").get(0));
    }

    /**
     * Points the client at the local server's port with the given key id; the server was built to
     * accept AKID, so any other id is refused.
     */
    private void setOss(String keyId) throws Exception {
        host.call("setOss", "{\"accessKeyId\":\"" + keyId + "\",\"accessKeySecret\":\"secret\",\"endpoint\":\"http://127.0.0.1:"
                + oss.port() + "\",\"bucket\":\"saves\"}");
    }

    private static String base64(String text) {
        // NO_WRAP keeps the Base64 on one line, so it can sit inside the JSON string unescaped.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void uploadCopyAndDelete() throws Exception {
        File root = tmp.getRoot();
        oss = new OssServer(root, 0, "AKID");
        setOss("AKID");
        host.call("exUpload", "{\"name\":\"u1/head.txt\",\"base64\":\"" + base64("hello oss") + "\"}");
        host.waitForSent("oTj_UploadResult", 1);
        JSONObject result = new JSONObject(AppHost.sent("oTj_UploadResult").get(0));
        assertEquals("u1/head.txt", result.getString("name"));
        // ret 0 means the object was stored, and the stored file holds the decoded text.
        assertEquals(0, result.getInt("ret"));
        assertEquals("hello oss", new String(Files.readAllBytes(new File(root, "saves/u1/head.txt").toPath()), StandardCharsets.UTF_8));
        // Only the last progress message is checked, since the number of messages before 100 is
        // not fixed.
        assertEquals(100, new JSONObject(AppHost.sent("oTj_upProgress").get(AppHost.sent("oTj_upProgress").size() - 1)).getInt("progress"));

        host.call("ossCopyUser", "{\"orgName\":\"u1/head.txt\",\"tarName\":\"u2/head.txt\"}");
        File copy = new File(root, "saves/u2/head.txt");
        // Copy and delete send no callback checked here, so the test waits on the files
        // themselves. Deleting the source leaves the copy.
        host.waitFor(copy::isFile);
        assertEquals("hello oss", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        host.call("delFile", "{\"path\":\"u1/head.txt\"}");
        host.waitFor(() -> !new File(root, "saves/u1/head.txt").exists());
        assertTrue(copy.isFile());
    }

    @Test
    public void uploadToAServerThatRefusesFails() throws Exception {
        oss = new OssServer(tmp.getRoot(), 0, "AKID");
        setOss("SOMEONE-ELSE");
        host.call("exUpload", "{\"name\":\"u1/head.txt\",\"base64\":\"" + base64("x") + "\"}");
        host.waitForSent("oTj_UploadResult", 1);
        // A refused upload reports ret -1 and writes no file.
        assertEquals(-1, new JSONObject(AppHost.sent("oTj_UploadResult").get(0)).getInt("ret"));
        assertFalse(new File(tmp.getRoot(), "saves/u1/head.txt").exists());
    }

    /**
     * Ct4_Show2 carries the scene id, and the positive button passes the check and sends it back
     * with a 36-character token. Ct4_Show with the negative button sends code -1 and adds no
     * further Ok.
     */
    @Test
    public void captchaPassSendsTheTokenAndFailSendsTheError() throws Exception {
        host.call("Ct4_Show2", "{\"EncryptedSceneId\":\"scene-7\"}");
        host.tap("button1");
        JSONObject ok = new JSONObject(AppHost.sent("oTj_Ct4_Ok").get(0));
        assertEquals("scene-7", ok.getString("scene_id"));
        assertEquals(36, ok.getString("pass_token").length());

        host.call("Ct4_Show", "{}");
        host.tap("button2");
        assertEquals("{\"code\":-1,\"msg\":\"verify failed\"}", AppHost.sent("oTj_Ct4_Err").get(0));
        assertTrue(AppHost.sent("oTj_Ct4_Ok").size() == 1);
    }

    @Test
    public void destroyClosesTheOpenCheck() throws Exception {
        host.call("Ct4_Show2", "{\"EncryptedSceneId\":\"scene-8\"}");
        Dialog check = AppHost.topDialog();
        assertTrue(check.isShowing());
        // The launcher starts a second copy while the app runs: it finishes and leaves the check.
        ActivityController<MainActivity> copy = Robolectric.buildActivity(MainActivity.class, AppHost.launcherIntent());
        // The copy is marked as not the task root, and creating then destroying it must leave the
        // first activity's check showing; only destroying that first activity closes it.
        shadowOf(copy.get()).setIsTaskRoot(false);
        copy.create().destroy();
        assertTrue(check.isShowing());
        host.controller.pause().stop().destroy();
        assertFalse(check.isShowing());
    }
}
