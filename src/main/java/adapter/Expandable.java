package adapter;

import java.util.List;

/** A list row that can be opened to show child rows under it. */
public interface Expandable<C> {
  List<C> getChildren();

  boolean hasChildren();
}
