/*
 * Tabbed Swing view with one read-only, scrolling text area per analysis module. updateTabs must
 * run before updateTexts, because updateTexts indexes text areas by position and needs at least as
 * many areas as texts.
 */
package no.privenix.remote.analysis.display;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.ViewHolder.View;
import no.privenix.remote.analysis.PingAnalysisModule;

final class DisplayView
implements View
{
  private final JTabbedPane tabs;
  private final List<JTextArea> textAreas;

  DisplayView()
  {
    this.tabs = new JTabbedPane();
    this.textAreas = new ArrayList<>();
  }

  @Override
  public JComponent getComponent()
  {
    return tabs;
  }

  void updateTabs(List<PingAnalysisModule> modules)
  {
    // Removes surplus tabs from the end first, so the lower indices stay valid. For example, five
    // tabs and three modules removes index 4 and then index 3.
    for (int i = textAreas.size() - 1; i >= modules.size(); i--)
    {
      textAreas.remove(i);
      this.tabs.removeTabAt(i);
    }
    for (int i = textAreas.size(); i < modules.size(); i++)
    {
      JTextArea textArea = new JTextArea();
      textArea.setEditable(false);
      GuiUtils.neverUpdateCaret(textArea);
      this.textAreas.add(textArea);
      this.tabs.addTab("", new JScrollPane(textArea));
    }
    // Every tab, whether kept or new, is cleared and retitled with its module's name.
    for (int i = 0; i < modules.size(); i++)
    {
      this.textAreas.get(i).setText("");
      this.tabs.setTitleAt(i, modules.get(i).nameParameter.getValue());
    }
  }

  void updateTexts(List<String> texts)
  {
    for (int i = 0; i < texts.size(); i++)
    {
      this.textAreas.get(i).setText(texts.get(i));
    }
  }
}
