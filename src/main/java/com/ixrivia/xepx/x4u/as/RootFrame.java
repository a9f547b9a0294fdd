/*
 * Parses the command line into a Settings, builds a Formatter and a LogTab over one Logger, and
 * opens a window that shows the source and the log in tabs. The UI object holds the log tab, the
 * timer and the frame, which main and the button handlers share, so logtab and timer must be set
 * before the frame is built. Format clears the log, starts the formatter and starts a 300 ms Swing
 * timer. Each tick of the timer moves new log text into the tab and stops once the formatter's
 * state leaves FORMATTING. Stop halts the formatter and the timer together.
 */
package com.ixrivia.xepx.x4u.as;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

/**
 * The main window: the source file and the log in tabs, with buttons that start and stop the job.
 */
public class RootFrame extends JFrame {

  RootFrame(final UI ui, final Formatter formatter, File source, final String xepConfigPath) throws IOException {
    super(source.getName());
    final JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(source.getName(), new SourceTab(source.toURL()));
    tabs.addTab("Log", ui.logtab);

    JButton format = new JButton("Format");
    format.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Clearing before the start leaves the tab with only this run's messages, which the timer
        // then adds as they arrive.
        ui.logtab.clear();
        formatter.start(xepConfigPath);
        ui.timer.start();
        tabs.setSelectedComponent(ui.logtab);
      }
    });
    JButton stop = new JButton("Stop");
    stop.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Because the timer is stopped here, its tick never appends the written or failed line for
        // this run, so the stopped line is the last one the tab gets.
        formatter.stop();
        ui.timer.stop();
        ui.logtab.update("formatting stopped\n");
      }
    });
    JPanel buttons = new JPanel();
    buttons.add(format);
    buttons.add(stop);

    getContentPane().add(tabs, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setSize(700, 500);
  }

  /**
   * Exits with status 1, so every call below can treat it as never returning.
   */
  private static void usage() {
    System.err.println("usage: [-config FILE] [-xsl FILE] [-param NAME=VALUE]... " +
      "[-format PDF|PostScript|AFP] [-afpres FILE] [-out FILE] SOURCE");
    System.exit(1);
  }

  public static void main(String[] args) throws IOException {
    final Settings settings = new Settings();
    String config = "xep.xml";
    for (int i = 0; i < args.length; i++) {
      String arg = args[i];
      // Any argument without a leading dash is the source, and if several are given the last one
      // wins.
      if (!arg.startsWith("-")) {
        settings.source = arg;
        continue;
      }
      // Every option takes a value, so -out given as the last argument stops here rather than
      // reading past the array.
      if (i + 1 == args.length) usage();
      String value = args[++i];
      if (arg.equals("-config")) {
        config = value;
      } else if (arg.equals("-xsl")) {
        settings.stylesheet = value;
        settings.transform = true;
      } else if (arg.equals("-param")) {
        // Splits at the first '=', so -param a=b=c gives the name a and the value b=c.
        int eq = value.indexOf('=');
        if (eq == -1) usage();
        Vector param = new Vector();
        param.addElement(value.substring(0, eq));
        param.addElement(value.substring(eq + 1));
        settings.xslparams.addElement(param);
      } else if (arg.equals("-format")) {
        settings.format = value;
      } else if (arg.equals("-afpres")) {
        settings.afpRes = value;
        settings.setRes = true;
      } else if (arg.equals("-out")) {
        settings.result = value;
      } else {
        usage();
      }
    }
    if (settings.source == null) usage();
    // The default output is the source path with the format's extension: for example, -format AFP
    // with source doc/r.fo writes doc/r.afp. Any other format, compared case-sensitively, keeps
    // pdf.
    if (settings.result == null) {
      String ext = "pdf";
      if (settings.format.equals("PostScript")) ext = "ps";
      else if (settings.format.equals("AFP")) ext = "afp";
      settings.result = Util.replext(settings.source, ext);
    }

    Logger logger = new Logger();
    final Formatter formatter = new Formatter(settings, logger);
    final UI ui = new UI();
    ui.logtab = new LogTab(logger);
    ui.timer = new Timer(300, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Read before the log, so that a job that has ended has logged all it will.
        int state = formatter.state();
        ui.logtab.update();
        // FORMATTING is the only running state, so anything else ends the polling, and only
        // SUCCESSFUL gets the written line.
        if (state != Formatter.FORMATTING) {
          ui.timer.stop();
          ui.logtab.update(state == Formatter.SUCCESSFUL ? "written " + settings.result + "\n" : "formatting failed\n");
        }
      }
    });
    // The frame is built last because its constructor and handlers read ui.logtab and ui.timer.
    ui.rootframe = new RootFrame(ui, formatter, new File(settings.source), config);
    ui.rootframe.setVisible(true);
  }
}
