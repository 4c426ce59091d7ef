/*
 * Abstract base for Definition types that create DOM Elements and attach them to parents.
 */
package com.samsung.android.app.withtv.briefontv;

import org.w3c.dom.Element;

/* package */abstract class BaseData implements Definition {
    public abstract Element getElement();

    public abstract Element createElement(String elementName, String value);

    public abstract void addElement(Element parent, Element child);
}
