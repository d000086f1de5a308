/*
 * Provides the application's multi-purpose display area: the parent is built with true, and its
 * help pane is a DefaultHelpDisplayer created with both flags true.
 */
package pt.at.simplex130.ui.multi.impl;

import pt.opensoft.taxclient.ui.help.HelpDisplayer;
import pt.opensoft.taxclient.ui.help.impl.DefaultHelpDisplayer;
import pt.opensoft.taxclient.ui.multi.impl.DefaultMultiPurposeDisplayer;

public class Simplex130MultiPurposeDisplayer extends DefaultMultiPurposeDisplayer {

    private static final long serialVersionUID = 5660643331852548733L;

    public Simplex130MultiPurposeDisplayer() {
        super(true);
    }

    @Override
    public HelpDisplayer createHelpDisplayer() {
        return new DefaultHelpDisplayer(true, true);
    }
}
