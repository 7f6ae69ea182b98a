package ftp;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;
import org.apache.ftpserver.*;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.*;
import org.apache.ftpserver.usermanager.impl.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** HcpFtpClient against an FTP server on 127.0.0.1 (a free port) serving a temporary folder. */
public class HcpFtpClientTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static File home;
    private static FtpServer server;
    private static Listener listener;

    @BeforeClass
    public static void startServer() throws Exception {
        home = tmp.newFolder("home");
        for (String dir : new String[] {"reports", "definitions", "commands"}) new File(home, dir).mkdir();
        BaseUser user = new BaseUser();
        user.setName("kasa");
        user.setPassword("tajna");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        FtpServerFactory factory = new FtpServerFactory();
        factory.getUserManager().save(user);
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        listener = listenerFactory.createListener();
        factory.addListener("default", listener);
        server = factory.createServer();
        server.start();
        HcpFtpClient.ftpAddress = "127.0.0.1";
        HcpFtpClient.ftpPort = listener.getPort();
        HcpFtpClient.ftpUsername = "kasa";
        HcpFtpClient.ftpPassword = "tajna";
        HcpFtpClient.reportsRemotePath = "/reports/";
        HcpFtpClient.definitionRemotePath = "/definitions/";
        HcpFtpClient.commandsRemotePath = "/commands/";
        HcpFtpClient.init();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** test() behind cdRoot also mends a connection a test before left logged out. */
    @Before
    public void connected() throws Exception {
        HcpFtpClient.cdRoot();
    }

    private static void dropConnections() {
        for (FtpIoSession s : listener.getActiveSessions()) s.closeNow().awaitUninterruptibly();
    }

    @Test
    public void putListSizeAndGetTwoFilesAndAFolder() throws Exception {
        HcpFtpClient.cdReports();
        File local = tmp.newFile("z1.txt");
        Files.write(local.toPath(), "dnevni izvestaj".getBytes());
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        new File(home, "reports/folder").mkdir();
        assertEquals(15, HcpFtpClient.putFile(local, "z1.txt"));
        HcpFtpClient.uploadToFile(data, 1000, 2000, "data.bin");
        Vector files = HcpFtpClient.listCurrentFolder();
        assertEquals(3, files.size());
        assertTrue(files.containsAll(Arrays.asList("z1.txt", "data.bin", "folder")));
        assertEquals(15, HcpFtpClient.getFileSize("z1.txt"));
        assertEquals(2000, HcpFtpClient.getFileSize("data.bin"));
        assertTrue(HcpFtpClient.isDirectory("folder"));
        assertFalse(HcpFtpClient.isDirectory("data.bin"));
        File back = new File(tmp.getRoot(), "back.bin");
        assertEquals(15, HcpFtpClient.getFile(back, "z1.txt"));
        assertEquals(2000, HcpFtpClient.getFile(back, "data.bin"));
        assertArrayEquals(Arrays.copyOfRange(data, 1000, 3000), Files.readAllBytes(back.toPath()));
    }

    @Test
    public void cdCallsAndTestAllSettings() throws Exception {
        Files.write(new File(home, "commands/kasa.hcp").toPath(), "FISC".getBytes());
        HcpFtpClient.testAllSettings();
        assertTrue(HcpFtpClient.listCurrentFolder().contains("kasa.hcp"));
        HcpFtpClient.cdDefinitions();
        assertTrue(HcpFtpClient.listCurrentFolder().isEmpty());
        HcpFtpClient.cdRoot();
        assertTrue(HcpFtpClient.listCurrentFolder().containsAll(Arrays.asList("reports", "definitions", "commands")));
        HcpFtpClient.definitionRemotePath = "/missing/";
        try {
            HcpFtpClient.testAllSettings();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("550"));
        } finally {
            HcpFtpClient.definitionRemotePath = "/definitions/";
        }
    }

    @Test
    public void reconnectsAfterTheServerDropsTheConnection() throws Exception {
        dropConnections();
        HcpFtpClient.cdCommands();
        HcpFtpClient.uploadToFile("SEND".getBytes(), 0, 4, "send.hcp");
        assertEquals(4, HcpFtpClient.getFileSize("send.hcp"));
    }

    @Test
    public void wrongPasswordGivesTheServersRefusal() throws Exception {
        HcpFtpClient.ftpPassword = "pogresna";
        dropConnections();
        try {
            HcpFtpClient.cdRoot();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("530"));
        } finally {
            HcpFtpClient.ftpPassword = "tajna";
        }
        HcpFtpClient.cdRoot();
        assertTrue(HcpFtpClient.isDirectory("reports"));
    }

    @Test
    public void configDialogHandsOnlyCheckedFieldsToTheClient() throws Exception {
        FtpConfigDialog dialog = new FtpConfigDialog();
        JButton ok = dialog.getRootPane().getDefaultButton();
        // Closes the error message the dialog shows for a field that fails its check.
        Timer closer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) if (w != dialog && w instanceof JDialog && w.isShowing()) w.dispose();
        });
        closer.start();
        try {
            dialog.commandsRemotePath.setText("/definitions");
            ok.doClick();
            assertFalse(dialog.configured);
            assertEquals("/commands/", HcpFtpClient.commandsRemotePath);
            dialog.commandsRemotePath.setText("/definitions/");
            ok.doClick();
            assertTrue(dialog.configured);
            HcpFtpClient.cdCommands();
            assertTrue(HcpFtpClient.listCurrentFolder().isEmpty());
        } finally {
            closer.stop();
            HcpFtpClient.commandsRemotePath = "/commands/";
        }
    }
}
