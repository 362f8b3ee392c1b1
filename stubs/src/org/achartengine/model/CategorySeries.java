/* Stand-in for achartengine (a chart renderer that no registry here serves): only the members the app calls,
 * keeping what it is given so that a test can read it. No drawing. */
package org.achartengine.model;

import java.io.Serializable;

public class CategorySeries implements Serializable {
}
