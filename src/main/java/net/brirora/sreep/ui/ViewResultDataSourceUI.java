/*
 * Lets the dictionary viewer browse a ResultDataSource. Each result group name becomes one entry
 * in the source list. An entry's enumerator walks that group's circuits, and its info lists the
 * result name, the group name and the circuit count. setupSource is empty because the constructor
 * fills the list model itself.
 */
package net.brirora.sreep.ui;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import net.brirora.sreep.enumerator.DictionaryXSREnumerator;
import net.brirora.sreep.enumerator.XSREnumerator;
import net.brirora.sreep.ui.result.ResultDataSource;

public class ViewResultDataSourceUI extends DictionaryViewerUI {
  ResultDataSource result;

  ViewResultDataSourceUI(ResultDataSource result) {
    this.result = result;
    DefaultListModel listModel = new DefaultListModel();
    for(String groupName : result.getResultGroupNames()) {
      listModel.addElement(new ResultGroupSource(groupName));
    }
    sourceList.setModel(listModel);
  }
  
  void setupSource() {
  }

  class ResultGroupSource extends DictionaryViewerUI.Source {
    private String groupName;

    ResultGroupSource(String groupName) {
      this.groupName = groupName;
    }

    /**
     * The list shows each entry by its group name.
     */
    public String toString() {
      return groupName;
    }

    public XSREnumerator createEnumerator() {
      return new DictionaryXSREnumerator(
          result.getResultCircuits(groupName));
    }

    public ListModel createInfo() {
      DefaultListModel m = new DefaultListModel();
      m.addElement("result=" + result.getName());
      m.addElement("group=" + groupName);
      // The count queries the group's circuits again each time the info is built.
      m.addElement("total="
          + result.getResultCircuits(groupName).size());
      return m;
    }
  }
}
