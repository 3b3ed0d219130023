/*
 * Plain value holder for a store list entry; the getters return the fields as stored, with no
 * checks.
 */
package com.ixvizo.newdesignassistant.connection;

/**
 * Pairs a store's id with its title. The fields are package-visible, so code in this
 * package can change them.
 */
public class StoreListItem
{
  int id;
  String title;

  public StoreListItem(int id, String title)
  {
    this.id = id;
    this.title = title;
  }

  public int getId()
  {
    return this.id;
  }

  public String getTitle()
  {
    return this.title;
  }
}
