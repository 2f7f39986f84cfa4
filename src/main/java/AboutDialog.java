import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Shows the about alert.
 */
public class AboutDialog {

    private static String copyrightText =  // Copyright text
            "Copyright 2003 Example Studio All Rights Reserved.\n";

    private Displayable nextScreen;
    
    /**
     * Private constructor, doesn't do anything - but needs this
     * since class shouldn't be instantiated.
     */
    
    private AboutDialog() {}

    /**
     * Show the about dialog.  This is a modal dialog.
     * @param d Display object to set current
     */
    public static void showAbout(Display d) 
    {
        
        // request a modal system alert
        Alert aboutAlert = new Alert("Example Studio");
        
        // With FOREVER the alert stays up until the user dismisses it.
        aboutAlert.setTimeout(Alert.FOREVER);
        String logoPath;

        // On a display with two colours or fewer, or when the logo fails to load, the alert shows
        // only the text.
        if (d.numColors() > 2)  { // show the logo if the display has more than two colors
            logoPath = "/ic_logo.png";

            try {
                aboutAlert.setImage(Image.createImage(logoPath));
            }
            catch (IOException e)  { 
            }
        }

        aboutAlert.setString(copyrightText);

        // set the current screen to the about alert
        d.setCurrent(aboutAlert);
    }

}
