/*
 * Shows a tray icon whose popup menu holds an open item, a submenu for each of up to two
 * configured feed providers, and an exit item, and routes menu actions to a player over a socket.
 * Outgoing requests are single lines of the configured auth token, a command and sometimes a URL,
 * sent to PLAYER_PORT; a reply line equal to strings[13] counts as acknowledgment. When the player
 * does not acknowledge, URLs open in a browser and the open action runs an external command
 * instead. main sets the look and feel, builds the singleton through getInstance, then
 * startListener answers status and quit requests on TRAY_PORT. Incoming requests must be prefixed
 * by the same auth token.
 */
package com.renverel.player;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.jdesktop.jdic.tray.SystemTray;
import org.jdesktop.jdic.tray.TrayIcon;

/**
 * Shows a tray icon with a popup menu through JDIC. Menu commands are
 * forwarded over a socket to a running player, and the tray itself
 * listens on a socket for status and quit requests.
 */
public class NativeTray 
                      implements ActionListener, FeedListener 
{
    /**
     * Port the player is contacted on by forwardToRunningInstance, showOrLaunch and requestQuit.
     */
    public static final int PLAYER_PORT = 42837;
    /**
     * Port this tray binds in startListener to accept status and quit requests.
     */
    public static final int TRAY_PORT = 42838;
    public static String openCommand;
    public static String statusCommand;
    public static String showCommand;
    public static String quitCommand;

    /**
     * Compared ignoring case in main with each argument after its leading dashes are stripped; a
     * match selects the cross-platform look and feel.
     */
    private static final String crossPlatformArg = decode(decode(""));
    public static String trayTitle;
    public static String openLabel;
    public static String exitLabel;
    public static String tooltipText;
    private static final String menuItemKey = decode(decode(""));
    /**
     * Desktop tray obtained in the constructor; removeIcon needs it to take the icon back off.
     */
    private SystemTray trayManager = null;
    private TrayIcon trayIcon = null;
    /**
     * Read from configuration; it is the prefix of every outgoing request, and listenLoop drops
     * any incoming line that does not start with it.
     */
    private String authToken;
    private FeedProvider primaryProvider;
    private FeedProvider secondaryProvider;
    /**
     * Maps each FeedProvider to its submenu, holding only providers that had a group when the menu
     * was built, so onMenuChanged can rebuild that submenu.
     */
    private Map menuByProvider;
    /**
     * URL of the last item shown in a balloon, set by onMessage and reachable through
     * getCurrentUrl and setCurrentUrl.
     */
    private URL currentUrl = null;
    static public int counter;
    

    /**
     * This class is a singleton so call it like this example.
     * <pre>
     * NativeTray.getInstance();
     * </pre>
     */    
    private NativeTray() 
    {
        // Parses the third character of a system property as one digit; when it is 5 or more,
        // another property is set before the tray is created.
        if ( Integer.parseInt( 
                         System.getProperty(strings[10]).substring(2, 3) ) >= 5 )
            System.setProperty(strings[2], strings[5]);
        trayManager = SystemTray.getDefaultSystemTray();

        // load configuration
        Properties props = new Properties();
        // Any failure while loading configuration leaves props empty, so every getProperty below
        // returns null and its default applies.
        try {
            InputStream is = this.getClass().getResourceAsStream(strings[6]);
            if(null != is) {
                props.load(is);
                is.close();
            }
        } 
        catch(Exception e) {
            // ignore, use defaults
        }

        InputStream iconImageStream = null;
        // Null here if the configuration lacks the key; the socket methods then write it as given.
        authToken = props.getProperty(strings[7]);
        String iconFileName = props.getProperty(strings[9]);
        if(null != iconFileName)
            iconImageStream = this.getClass().getResourceAsStream(
                iconFileName);

        // fall back to a built-in icon if none was loaded
        if(null == iconImageStream) {
            // Built-in fallback used when no icon is configured or the configured resource is not
            // found; on a Mac a system property, with strings[1] as default, replaces it unless
            // BrowserLauncher.mpR is nonzero.
            String imageFileName = strings[12];
            if(PowerPlayerApp.isMac()) {
                imageFileName = System.getProperty(
                    strings[4], strings[1]);
                if(BrowserLauncher.mpR != 0) {
                    imageFileName = strings[12];
                }
            }
            iconImageStream = this.getClass().getResourceAsStream(
                imageFileName);
        }
        
        // Any failure in reading the image or building the icon is swallowed, leaving trayIcon
        // null for the check below.
        if(null != iconImageStream) {
            try {
                BufferedImage image = ImageIO.read(iconImageStream);
                ImageIcon icon = new ImageIcon(image);
                trayIcon = new TrayIcon(icon);                
            } 
            catch(Exception e) {
                // ignore, try text
            }
        }
        
        // Guarantees a TrayIcon exists even with no usable image, so the listener and menu setup
        // below always have an object to work on.
        if(null == trayIcon) {
            trayIcon = new TrayIcon(null);
        }
        // The tray's own action events reach actionPerformed; balloon clicks go to
        // BalloonListener, which is given this tray.
        trayIcon.setIconAutoSize(true);
        trayIcon.addActionListener(this);
        trayIcon.addBalloonActionListener(new BalloonListener(this));
        JPopupMenu popupMenu = 
            new JPopupMenu(trayTitle);

        JMenuItem openItem = new JMenuItem(openLabel);
        openItem.addActionListener(this);
        popupMenu.add(openItem);
        popupMenu.addSeparator();
        // Must exist before addProviderMenu runs, since that method records each submenu here.
        menuByProvider = new HashMap();

        // Default refresh interval for both providers; non-numeric text in the configuration keeps
        // 1800.
        int updateInterval = 1800;
        String updateIntervalText = props.getProperty(strings[11]);
        if(null != updateIntervalText) {
            try {
                updateInterval = Integer.parseInt(updateIntervalText);
            } 
            catch(Exception e) {
                // keep default
            }
        }

        // A provider is created only when its property is present; a separator follows only if it
        // actually produced a submenu.
        String rssSpec = props.getProperty(strings[3]);
        boolean menuItemAdded = false;

        if(null != rssSpec) {
            // The listener is added even when addProviderMenu returns false, but onMenuChanged
            // ignores such a provider because it has no entry in menuByProvider.
            primaryProvider = new FeedProvider(rssSpec, updateInterval);
            menuItemAdded = addProviderMenu(primaryProvider, popupMenu);
            primaryProvider.addListener(this);
    
            if(menuItemAdded)
                popupMenu.addSeparator();
        }
        rssSpec = props.getProperty(strings[0]);
        if(null != rssSpec) {
            secondaryProvider = new FeedProvider(rssSpec, updateInterval);
            menuItemAdded = addProviderMenu(secondaryProvider, popupMenu);
            secondaryProvider.addListener(this);
    
            if(menuItemAdded)
                popupMenu.addSeparator();
        }
        // Exit uses its own ExitListener instead of actionPerformed, which keeps it out of the URL
        // handling there.
        JMenuItem exitItem = new JMenuItem(exitLabel);
        exitItem.addActionListener(new ExitListener(this));
        popupMenu.add(exitItem);
        trayIcon.setPopupMenu(popupMenu);

        // Adding the icon last means it appears with its menu, tooltip and listeners already set.
        trayIcon.setToolTip(strings[8]);
        trayManager.addTrayIcon(trayIcon);
    }

    /**
     * From FeedListener
     */
    public void onMenuChanged(MenuChangeEvent event)
    {
        // Rebuilds the provider's existing submenu in place from its current group; providers
        // without a submenu are skipped.
        FeedProvider provider = event.getProvider();
        JMenu menu = (JMenu) menuByProvider.get(provider);
        if(null != menu) {
            menu.removeAll();
            addMenuItems(provider.getGroup(), menu);
        }
    }

    /**
     * From FeedListener
     */
    public void onMessage(MessageEvent event) {
        // The URL is stored before the balloon is displayed, so anything reading getCurrentUrl
        // after the balloon appears sees this item.
        FeedItem urlAttr = event.getItem();
        currentUrl = urlAttr.getUrl();
        // message type 3
        trayIcon.displayMessage(urlAttr.getTitle(), urlAttr.getDescription(),
            3);
    }

    /**
     * Assigns a menu for a provider. Returns false if the provider
     * has nothing to show.
     */
    private boolean addProviderMenu(FeedProvider provider, JPopupMenu popupMenu)
    {
        // A provider with no group yet gets no submenu and no map entry, and returns false so the
        // caller adds no separator.
        FeedGroup group = provider.getGroup();
        if(null == group)
            return false;
        else {
        
            JMenu menu = new JMenu(group.getTitle());
            menuByProvider.put(provider, menu);
            addMenuItems(group, menu);
            popupMenu.add(menu);
            return true;
        }
    }

    /**
     * Assigns one menu item for each URL.
     */
    private void addMenuItems(FeedGroup group, JMenu menu) {
        // Each FeedItem becomes one menu item titled by its title; when BrowserLauncher.mpR is
        // nonzero the loop stops after the first item.
        Iterator itemIter = group.getItems().iterator(); 
        while(itemIter.hasNext()) {
            FeedItem urlAttr = (FeedItem) itemIter.next();
            JMenuItem menuItem = new JMenuItem(urlAttr.getTitle());
            menuItem.addActionListener(this);
            // Stores the FeedItem on the item so actionPerformed can recover its URL from the
            // event source.
            menuItem.putClientProperty(menuItemKey, urlAttr);
            String tooltip = urlAttr.getDescription();
            // Blank or whitespace-only descriptions set no tooltip.
            if((null != tooltip) && !tooltip.trim().equals(""))
                menuItem.setToolTipText(tooltip);
            menu.add(menuItem);
            if(BrowserLauncher.mpR != 0)
                break;
        }
    }

    /**
     * Handles the open command and the URL menu items.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        Object object = e.getSource();
        // Open and strings[21] both call showOrLaunch; when BrowserLauncher.mpR is zero the return
        // stops the open item, a JMenuItem with no FeedItem, from reaching the URL branch below.
        if(openLabel.equals(command)) {
            showOrLaunch();
             if(BrowserLauncher.mpR == 0)
                 return;
        }
        if(strings[21].equals(command)) {
            showOrLaunch();
             if(BrowserLauncher.mpR == 0)
                 return;
        }
        // Feed items carry their FeedItem under menuItemKey, set by addMenuItems.
        if(object instanceof JMenuItem) {
            JMenuItem menuItem = (JMenuItem) object;
            FeedItem urlAttr =
                (FeedItem) menuItem.getClientProperty(
                    menuItemKey);
            String uri = urlAttr.getUrl().toString();
            uri = uri.trim();
            String lowerUri = uri.toLowerCase();
            // Only URLs whose lowercased, trimmed form ends with one of three suffix constants are
            // offered to the player first; a false return from forwarding falls through to the
            // browser.
            if(lowerUri.endsWith(strings[24])
            || lowerUri.endsWith(strings[22])
            || lowerUri.endsWith(strings[23]))
                if(forwardToRunningInstance(uri))
                    return;
            // Opens the URL in a browser; a failure is only printed, so the menu click has no
            // further effect.
            try {
                BrowserLauncher.openURL(uri);
            } 
            catch(IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Forward the menu command to the player, if it is running.
     * Returns true if the player acknowledged it.
     */
    private boolean forwardToRunningInstance(String uri) {
        // A failed connection means no player is listening, and the caller then opens the URL
        // itself.
        Socket socket = null;
        try {
            socket = new Socket(strings[19], PLAYER_PORT);
        } 
        catch (IOException e) {
            return false;
        }
        if(null != socket) {
            try {
                PrintWriter out =
                    new PrintWriter(
                        socket.getOutputStream(), true);
                // The request line is token, space, show command, space, URI, then newline, which
                // the player reads as one line.
                out.write(authToken); // must be provided
                out.write(' ');
                out.write(showCommand);
                out.write(' ');
                out.write(uri);
                out.write('\n');
                out.flush();
                BufferedReader in =
                    new BufferedReader(
                        new InputStreamReader(
                            socket.getInputStream()));
                // Blocks until the player sends a line or closes; a null reply or any other text
                // yields false.
                String response = in.readLine();
                out.close();
                in.close();
                socket.close();
                if(strings[13].equals(response))
                    return true;
            } 
            catch (IOException e) {
                closeQuietly(socket);
                return false;
            }
        }
        return false;
    }

    /**
     * Asks a running player to show itself, otherwise starts one.
     */
    private void showOrLaunch() {
        // A failed connection leaves socket null, which skips straight to launching.
        Socket socket = null;
        try {
            socket = new Socket(strings[19], PLAYER_PORT);
        } 
        catch (IOException e) {
                // fall out for the check below
        }
        // Set only when the player replies with the acknowledgment line to a token-and-show
        // request with no URI.
        boolean showExists = false;
        if(null != socket) {
            try {
                PrintWriter out =
                    new PrintWriter(
                        socket.getOutputStream(), true);
                out.write(authToken); // must be provided
                out.write(' ');
                out.write(showCommand);
                out.write('\n');
                out.flush();
                BufferedReader in =
                    new BufferedReader(
                        new InputStreamReader(
                            socket.getInputStream()));
                String response = in.readLine();
                if(strings[13].equals(response))
                    showExists = true;
                out.close();
                in.close();
                socket.close();
            } 
            catch (IOException ioe) {
                // ignore, show not running
                closeQuietly(socket);
            }
        }
        if(showExists)
            return;
        else {
            try {
                // Runs strings[25] as an external command; Runtime.exec splits a single string on
                // whitespace into program and arguments, and failure is ignored.
                Runtime.getRuntime().exec(strings[25]);
            }
            catch(IOException e) {
                // ignore
            }
        }
    }
    
    private void requestQuit() {
        // Sends token and quit command; if no player is listening nothing is sent.
        Socket socket = null;
        try {
            socket = new Socket(strings[19], PLAYER_PORT);
        } 
        catch (IOException e) {
            // ignore, player maybe not running anymore
        }
                            
        if(null != socket) {
            try {
                PrintWriter out =
                    new PrintWriter(
                        socket.getOutputStream(), true);
                out.write(authToken); // must be provided
                out.write(' ');
                out.write(quitCommand);
                out.write('\n');
                out.flush();
                BufferedReader in =
                    new BufferedReader(
                        new InputStreamReader(
                            socket.getInputStream()));
                // The reply is read and discarded so the socket stays open until the player has
                // answered.
                in.readLine();
                out.close();
                in.close();
                socket.close();
            } 
            catch (IOException e) {
                // ignore
                closeQuietly(socket);
            }
        }
    }
    
    /**
     * Created lazily by getInstance.
     */
    private static NativeTray instance = null;

    /**
     * If the constructor throws, the error is printed and null is returned; the next call tries to
     * build the tray again.
     */
    public static NativeTray getInstance() {
        if(null == instance) {
            try {
                instance = new NativeTray();
            } 
            catch (Throwable t) {
                t.printStackTrace();
                System.err.println(
                    strings[20] + t);
            }
        }
        return instance;
    }
    
    /**
     * Takes the icon off the desktop tray; listenLoop calls it before exiting.
     */
    public void removeIcon() {
        trayManager.removeTrayIcon(trayIcon);
    }
    

    /*
     * Creates a server socket listener and returns.
     */
    private void startListener() {
        // If the port cannot be bound, no listener thread starts and the tray runs without
        // answering status or quit requests.
        try {
            serverSocket = new ServerSocket(TRAY_PORT);
        } 
        catch (IOException e) {
            return;
        }
        // serverSocket is assigned before the thread starts, and listenLoop depends on it;
        // ListenLoopRunner gets this tray to call into.
        new Thread(
            new ListenLoopRunner(this)).start();
    }

    private ServerSocket serverSocket;

    /**
     * Answers status and quit requests on the tray port; closes a
     * request without the token.
     */
    private void listenLoop() {
        // Handles one request per connection, then loops to accept the next.
        Socket socket = null;
        while(true) { // keep alive until external request
            try {
                socket = serverSocket.accept();
            } 
            catch (IOException e) {
            }
            try {
                BufferedReader in = 
                    new BufferedReader(
                        new InputStreamReader(
                            socket.getInputStream()));
                String line = in.readLine();
                // A closed connection with no line counts as empty input, which then fails the
                // token check.
                String input = null == line ? "" : line.trim();
                // Lines without the token prefix are closed without a reply.
                if(!input.startsWith(authToken)) {
                    in.close();
                    socket.close();
                    continue;
                }
                // Strips the token and surrounding spaces, e.g. with token abc the line "abc
                // xyz" gives command "xyz".
                String command =
                    input.substring(authToken.length()).trim();
                boolean exiting = false;
                boolean answered = false;
                // Status gets the acknowledgment line; when BrowserLauncher.mpR is nonzero the
                // request is not marked answered and the quit check below also runs.
                if(statusCommand.equals(command)) {
                    PrintWriter out =
                        new PrintWriter(
                            socket.getOutputStream(), true);
                    out.println(strings[13]); 
                    out.flush();
                    out.close();
                    answered = BrowserLauncher.mpR == 0;
                }
                // Quit is acknowledged first, so the requester gets its reply before this process
                // ends.
                if(!answered && quitCommand.equals(command)) {
                    PrintWriter out =
                        new PrintWriter(
                            socket.getOutputStream(), true);
                    out.println(strings[13]); 
                    exiting = true;
                    out.flush();
                    out.close();
                }
                in.close();
                socket.close();
                // The icon is removed only after the socket is closed, and then the JVM exits with
                // status 0.
                if(exiting) {
                    removeIcon();
                    System.exit(0);
                }
            } 
            catch (IOException e) {
                closeQuietly(socket);
            }
        } // while
    } // listenLoop
    
    /**
     * Sets the look and feel and starts the tray listener.
     */
    public static void main(String[] args) 
    {
        /*
         * Check for argument value indication of cross platform preference.
         */
        String laFClassname = null;
        // Scans all arguments; any one that matches crossPlatformArg sets the look and feel, and
        // later ones do not reset it.
        int argIn = 0;
        while(argIn < args.length) {
            String arg = args[argIn].trim();
            // Leading dashes are stripped one at a time while more than one character remains,
            // e.g. "--x" becomes "x"; a lone "-" stays as it is.
            if( arg.length() > 1 && arg.charAt(0) == '-' ) {
                while( arg.length() > 1 &&
                       arg.charAt(0) == '-' ) {
                    arg = arg.substring(1);
                    if(BrowserLauncher.mpR != 0)
                        break;
                }
            }
            if(arg.equalsIgnoreCase(crossPlatformArg))
            {
                laFClassname = UIManager.getCrossPlatformLookAndFeelClassName();
            }
            // When BrowserLauncher.mpR is nonzero only the first argument is examined.
            if(BrowserLauncher.mpR != 0)
                break;
            argIn++;
        }
        /* 
         * If not set by an argument, use the system look and feel when
         * the property contains one of two markers, the cross platform
         * one otherwise.
         */    
        if(null == laFClassname) {
            // The lowercased property is searched for two markers; either one selects the system
            // look and feel unless BrowserLauncher.mpR is nonzero.
            String osname = System.getProperty(strings[18]).toLowerCase();
            if(osname.indexOf(strings[14]) >= 0
            || osname.indexOf(strings[17]) >= 0) {
                laFClassname = UIManager.getSystemLookAndFeelClassName();
                if(BrowserLauncher.mpR != 0) {
                    laFClassname = UIManager.getCrossPlatformLookAndFeelClassName();
                }
            }
            else {
                laFClassname = UIManager.getCrossPlatformLookAndFeelClassName();
            }
        }
        // A failure here is only reported, and Swing keeps its current look and feel.
        try {
            UIManager.setLookAndFeel(laFClassname);
        }
        catch(Exception e) {
            System.err.println(
                strings[16] + laFClassname +
                strings[15] + e.getMessage());
        }
        // The look and feel is set before getInstance builds any menus, so those components use
        // it.
        getInstance().startListener();
        System.gc();
        System.gc();
    }

    /**
     * Static accessor for the tray's private currentUrl, taking the tray explicitly.
     */
    static URL getCurrentUrl(NativeTray tray) {
        return tray.currentUrl;
    }

    /**
     * Stores the URL on the given tray and returns the same URL.
     */
    static URL setCurrentUrl(NativeTray tray, URL url) {
        tray.currentUrl = url;
        return url;
    }

    /**
     * Gives package code access to the private requestQuit of the given tray.
     */
    static void requestQuit(NativeTray tray) {
        tray.requestQuit();
    }

    /**
     * Gives package code access to the private listenLoop; ListenLoopRunner receives the tray in
     * startListener.
     */
    static void listenLoop(NativeTray tray) {
        tray.listenLoop();
    }

    // closes a socket after a failed exchange
    private static void closeQuietly(Socket socket) {
        // Used after a failed exchange; an error while closing is ignored.
        try {
            socket.close();
        }
        catch (IOException e) {
            // ignore
        }
    }

    // undoes the string obfuscation, first step
    private static char[] decode(String enc)
    {
        // Converts the text to a char array; only a one-character input is also XORed with 'I'.
        char[] w = enc.toCharArray();
        if(w.length == 1)
            w[0] ^= 'I';
        return w;
    }

    // undoes the string obfuscation, second step
    private static String decode(char[] j) 
    {
        // XORs each char with a key chosen by its index mod 5 from '6', 'f', 'V', 12, 'I'; e.g.
        // index 7 gives 7 % 5 = 2, so 'V'.
        for(int i = 0, e = j.length; i < e; i++) {
            j[i] ^= (i % 5) == 0? '6': 
                (i % 5) == 1? 'f': 
                (i % 5) == 2? 'V': 
                (i % 5) == 3? 12: 'I';
        }
        // Interning makes equal results share one String instance.
        return new String(j).intern();
    }
    
    /**
     * Filled by the static block below; static initializers run in textual order, so it is
     * complete before the block that copies strings[8] into trayTitle.
     */
    private static String[] strings = new String[26];
    static {
        strings[0] = decode(decode(""));
        strings[1] = decode(decode(""));
        strings[2] = decode(decode(""));
        strings[3] = decode(decode(""));
        strings[4] = decode(decode(""));
        strings[5] = decode(decode(""));
        strings[6] = decode(decode(""));
        strings[7] = decode(decode(""));
        strings[8] = decode(decode(""));
        strings[9] = decode(decode(""));
        strings[10] = decode(decode(""));
        strings[11] = decode(decode(""));
        strings[12] = decode(decode(""));
        strings[13] = decode(decode(""));
        strings[14] = decode(decode(""));
        strings[15] = decode(decode(""));
        strings[16] = decode(decode(""));
        strings[17] = decode(decode(""));
        strings[18] = decode(decode(""));
        strings[19] = decode(decode(""));
        strings[20] = decode(decode(""));
        strings[21] = decode(decode(""));
        strings[22] = decode(decode(""));
        strings[23] = decode(decode(""));
        strings[24] = decode(decode(""));
        strings[25] = decode(decode(""));
    }
    static {
        // Command words sent to the player or expected from requesters on the tray port.
        openCommand = decode(decode(""));
        statusCommand = decode(decode(""));
        showCommand = decode(decode(""));
        quitCommand = decode(decode(""));
    }

    static {
        // trayTitle and tooltip text share the value that the constructor passes to setToolTip.
        trayTitle = strings[8];
        openLabel = decode(decode(""));
        exitLabel = decode(decode(""));
        tooltipText = decode(decode(""));
    }
}
