package msmt.postprocessor;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Run in a JVM of its own: starts the program, answers its start-up dialog, prints what it saw and
 * leaves by File > Exit.
 */
public final class ExitByMenu {

    private ExitByMenu() {
    }

    public static void main(String[] args) throws Exception {
        PostProcessorApp.main(args);
        System.out.println("start dialog: " + SwingDriver.answer(JOptionPane.OK_OPTION));
        Frame frame = SwingDriver.mainFrame();
        PostProcessorView view = (PostProcessorView) PostProcessorApp.getApplication().getMainView();
        System.out.println("open enabled: " + view.isOpenScenarioEnable());
        SwingDriver.click(frame, "exitMenuItem");
        Thread.sleep(60000);
        System.exit(3);
    }
}
