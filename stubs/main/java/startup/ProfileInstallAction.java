package startup;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the runtime's profile install, which needs a device: it only records, in the file
 * "profile-installed" of the app's files dir, that the install ran.
 */
public class ProfileInstallAction implements Runnable {
    public final Context context;
    public final int mode;

    public ProfileInstallAction(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            new File(context.getFilesDir(), "profile-installed").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
