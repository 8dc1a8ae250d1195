/*
 * Lists the Swing look-and-feels that can really be applied, caches that list, and switches the
 * active look-and-feel while refreshing a component tree. getInfo tests each installed
 * look-and-feel by setting it, drops the ones that fail, then reapplies the one that was active
 * before. set by name resolves an index through getIndexByName and hands it to set by index. On
 * Windows, that method wraps Metal classes in RabbitLookAndFeel. main builds a sample window whose
 * combo box re-skins it through set.
 */
package rabbit.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Look&Feelを設定するユーティリティ
 */
public class SetLookAndFeel {
  private static UIManager.LookAndFeelInfo[] lookAndFeelInfo;

  public static void main(String[] args) {
    final JFrame frame = new JFrame(SetLookAndFeel.class.getSimpleName());

    // getInfo runs before the current name is read because its probing changes the global
    // look-and-feel, so the name read afterwards reflects what is actually active.
    UIManager.LookAndFeelInfo[] info = getInfo();
    String name = getLookAndFeelName();
    int len = info.length;
    String[] lfNames = new String[len];
    int pos = 0;
    for (int i = 0; i < len; ++i) {
      lfNames[i] = info[i].getName();
      // If no entry matches, pos stays 0 and the first name is shown without being applied; with
      // duplicate names the last match wins.
      if (name.equals(lfNames[i])) {
        pos = i;
      }
    }

    final JComboBox<String> cb = new JComboBox<>(lfNames);
    // The selection is made before the listener is attached, so this initial choice does not call
    // set.
    cb.setSelectedIndex(pos);
    cb.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        String name = (String) cb.getSelectedItem();
        try {
          // getClass() here is the anonymous listener class, and its loader is the one used to
          // load a Metal class on Windows.
          ClassLoader loader =
              getClass().getClassLoader();
          set(frame, name, loader);
        } catch (ClassNotFoundException | IllegalAccessException
            | InstantiationException | UnsupportedLookAndFeelException e1) {
          // A failure leaves the previous look-and-feel active while the combo box already shows
          // the new name.
          e1.printStackTrace();
        }
      }
    });

    JLabel label = new JLabel("Look&Feel を選択して下さい");

    JPanel panel0 = new JPanel();
    JPanel panel1 = new JPanel();
    JPanel panel2 = new JPanel();
    JPanel panel3 = new JPanel();

    panel1.add(label);
    panel1.add(cb);

    JButton button = new JButton("Button");
    JToggleButton toggleButton = new JToggleButton("ToggleButton");
    JRadioButton radioButton = new JRadioButton("RadioButton");
    JCheckBox checkBox = new JCheckBox("CheckBox");
    JTextField field = new JTextField("TextField");
    JTextArea tarea = new JTextArea("TextArea");
    JScrollPane sp = new JScrollPane(tarea);
    sp.setPreferredSize(new Dimension(100, 80));
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.add("TabbedPane1", new JLabel("TabbedPane1"));
    tabbedPane.add("TabbedPane2", new JLabel("TabbedPane2"));
    tabbedPane.add("TabbedPane3", new JLabel("TabbedPane3"));
    tabbedPane.setPreferredSize(new Dimension(200, 150));
    Container c = frame.getContentPane();
    panel2.add(button);
    panel2.add(toggleButton);
    panel2.add(radioButton);
    panel2.add(checkBox);

    // Y_AXIS stacks the text field, scroll pane and tabs vertically; panel0 below stacks the three
    // rows the same way.
    panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
    panel3.add(field);
    panel3.add(sp);
    panel3.add(tabbedPane);

    panel0.setLayout(new BoxLayout(panel0, BoxLayout.Y_AXIS));
    panel0.add(panel1);
    panel0.add(panel2);
    panel0.add(panel3);
    c.add(panel0);

    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * 現在のLook&Feelを取得
   * 
   * @return Look&Feel名
   */
  public static String getLookAndFeelName() {
    return UIManager.getLookAndFeel().getName();
  }

  /**
   * インストールされているLook&Feelの情報を取得
   * 
   * @return 設定可能なLookAndFeelの情報
   */
  public static UIManager.LookAndFeelInfo[] getInfo() {
    if (lookAndFeelInfo == null) {
      UIManager.LookAndFeelInfo[] lFInfo =
          UIManager.getInstalledLookAndFeels();
      LookAndFeel lookandfeel = UIManager.getLookAndFeel();
      // With no active look-and-feel the name is empty, so nothing matches, idx stays -1, and the
      // last look-and-feel that was set successfully stays active after probing.
      String lfName = lookandfeel != null ? lookandfeel.getName() : "";
      ArrayList<UIManager.LookAndFeelInfo> list =
          new ArrayList<>();
      int idx = -1;
      int len = lFInfo.length;
      for (int i = 0; i < len; ++i) {
        try {
          // The active look-and-feel is kept without being set again; only its position in the
          // filtered list is recorded.
          if (lfName.equals(lFInfo[i].getName())) {
            idx = list.size();
          } else {
            // Setting each entry is the test: an exception skips list.add, so that entry is left
            // out, but a success changes the global look-and-feel.
            UIManager.setLookAndFeel(lFInfo[i].getClassName());
          }
          list.add(lFInfo[i]);
        } catch (ClassNotFoundException | IllegalAccessException
            | InstantiationException | UnsupportedLookAndFeelException e) {
          // 設定できないLook&Feelは除外する
        }
      }
      int size = list.size();
      UIManager.LookAndFeelInfo[] tlFInfo =
          new UIManager.LookAndFeelInfo[size];
      for (int i = 0; i < size; ++i) {
        tlFInfo[i] = list.get(i);
        // The probe loop leaves the last successfully set Look&Feel active. This reapplies the
        // entry whose position equals idx, where idx is the position in this list of the
        // Look&Feel that was active before probing.
        if (i == idx) {
          try {
            UIManager.setLookAndFeel(tlFInfo[i].getClassName());
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          } catch (InstantiationException e) {
            e.printStackTrace();
          } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
          }
        }
      }
      // Later calls return this same array, so the probing with its global side effects happens
      // once per class load.
      lookAndFeelInfo = tlFInfo;
    }
    return lookAndFeelInfo;
  }

  /**
   * LookAndFeel名からインデックスを引く
   * 
   * @param lfName
   *          LookAndFeel名
   * @return インデックス( 未登録の場合は-1 )
   */
  public static int getIndexByName(String lfName) {
    // The index is into getInfo(), the list that set(Component, int, ClassLoader) reads.
    UIManager.LookAndFeelInfo[] lFInfo = getInfo();
    ArrayList<UIManager.LookAndFeelInfo> list =
        new ArrayList<>();
    int idx = -1;
    int len = lFInfo.length;
    for (int i = 0; i < len; ++i) {
      // The first match wins, so for entries named A, B and A, looking up "A" returns 0; a null
      // lfName throws NullPointerException.
      if (lfName.equals(lFInfo[i].getName())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * LookAndFeelをセット 
   * ※WindowsのmetalLookAndFeelの場合 RabbitLookAndFeelをセット
   * 
   * @param lfName LookAndFeel名
   * @param loader MetalのLookAndFeelクラスを読み込むClassLoader
   */
  public static void set(Component component, String lfName, ClassLoader loader)
      throws ClassNotFoundException, IllegalAccessException,
      InstantiationException, UnsupportedLookAndFeelException {
    set(component, getIndexByName(lfName), loader);
  }

  /**
   * LookAndFeelをセット 
   * ※WindowsのmetalLookAndFeelの場合 RabbitLookAndFeelをセット
   * 
   * @param idx LookAndFeelのindex
   * @param loader MetalのLookAndFeelクラスを読み込むClassLoader
   */
  public static void set(Component component, int idx, ClassLoader loader)
      throws ClassNotFoundException, IllegalAccessException,
      InstantiationException, UnsupportedLookAndFeelException {

    UIManager.LookAndFeelInfo[] info = getInfo();

    // idx must lie within getInfo(); the -1 that getIndexByName returns for an unknown name throws
    // ArrayIndexOutOfBoundsException here.
    String lFName = info[idx].getClassName();
    // For example, "Windows 11" together with a class name containing "Metal" takes the wrapping
    // path, while the same class on any other OS is set by name.
    if (System.getProperty("os.name").startsWith("Windows")
        && lFName.indexOf("Metal") >= 0) {
      Class lnfClass = loader.loadClass(lFName);

      try {
        LookAndFeel lookAndFeel =
            (LookAndFeel) lnfClass.getDeclaredConstructor().newInstance();
        try {
          UIManager.setLookAndFeel(new RabbitLookAndFeel(
              (BasicLookAndFeel) lookAndFeel));
        } catch (javax.swing.UnsupportedLookAndFeelException e) {
          System.err.println(e);
          // Falls back to the unwrapped instance; if that is also unsupported, the exception
          // reaches the caller.
          UIManager.setLookAndFeel(lookAndFeel);
        }
      } catch (InstantiationException e) {
        // Reflective failures are printed and swallowed, so the look-and-feel is unchanged but the
        // component tree is still refreshed below.
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (SecurityException e) {
        e.printStackTrace();
      }
    } else {
      // On this path every setLookAndFeel exception propagates to the caller.
      UIManager.setLookAndFeel(lFName);
    }
    // Only component and its descendants get new UI delegates; other open windows keep the old
    // look until they are updated too.
    SwingUtilities.updateComponentTreeUI(component);
  }
}
