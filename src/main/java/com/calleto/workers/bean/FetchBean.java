/*
 * Plain data holder for one deal. Every field is public and is also reachable through a matching
 * getter and setter, and nothing is checked or converted.
 */
package com.calleto.workers.bean;

/**
 * One local deal of the fetch service (fastjson bean; keys as the field names).
 */
public class FetchBean {
  /**
   * A field whose key is missing from the JSON keeps its Java default: 0, null or false.
   */
  public int id;
  public String company;
  public String category;
  public String short_message;
  /**
   * Kept as the received string; no date parsing happens here.
   */
  public String expiration_date;
  public String product_logo;
  public String promo;
  public String promo_link;
  /**
   * Stays false unless the data or setFeatured sets it.
   */
  public boolean featured;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getCompany() {
    return company;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getShort_message() {
    return short_message;
  }

  public void setShort_message(String short_message) {
    this.short_message = short_message;
  }

  public String getExpiration_date() {
    return expiration_date;
  }

  public void setExpiration_date(String expiration_date) {
    this.expiration_date = expiration_date;
  }

  public String getProduct_logo() {
    return product_logo;
  }

  public void setProduct_logo(String product_logo) {
    this.product_logo = product_logo;
  }

  public String getPromo() {
    return promo;
  }

  public void setPromo(String promo) {
    this.promo = promo;
  }

  public String getPromo_link() {
    return promo_link;
  }

  public void setPromo_link(String promo_link) {
    this.promo_link = promo_link;
  }

  public boolean isFeatured() {
    return featured;
  }

  public void setFeatured(boolean featured) {
    this.featured = featured;
  }
}
