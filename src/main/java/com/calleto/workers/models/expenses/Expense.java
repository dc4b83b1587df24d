/*
 * An immutable expense record that is created through the nested Builder and passed between
 * Android components as a Parcelable. The Parcel constructor and writeToParcel must handle the
 * seven fields in the same order: id, date, category, cost, memo, receiptImageUrl, gasPrice.
 * equals and hashCode both use all seven fields and treat null strings as equal only to null.
 * Getters return the stored values unchanged, and the has-methods only test for null.
 */
package com.calleto.workers.models.expenses;

import android.os.Parcel;
import android.os.Parcelable;

public class Expense implements Parcelable {

  /**
   * Android looks up this static CREATOR to rebuild instances. createFromParcel hands the parcel
   * to the protected constructor, which consumes it field by field.
   */
  public static final Creator<Expense> CREATOR = new Creator<Expense>() {
    @Override
    public Expense createFromParcel(Parcel in) {
      return new Expense(in);
    }

    @Override
    public Expense[] newArray(int size) {
      return new Expense[size];
    }
  };
  private final long id;
  private final String date;
  private final String category;
  private final double cost;
  private final String memo;
  private final String receiptImageUrl;
  private final double gasPrice;

  /**
   * Reads values in the exact order writeToParcel writes them. Reordering either side, or adding a
   * field to only one of them, shifts every later value into the wrong field.
   */
  protected Expense(Parcel in) {
    id = in.readLong();
    date = in.readString();
    category = in.readString();
    cost = in.readDouble();
    memo = in.readString();
    receiptImageUrl = in.readString();
    gasPrice = in.readDouble();
  }

  /**
   * Fields start at Java defaults, so anything not set builds as id 0, cost 0.0, gasPrice 0.0 or a
   * null string. build performs no checks and can be called repeatedly, producing a new Expense
   * each time.
   */
  public static class Builder {
    private long id;
    private String date;
    private String category;
    private double cost;
    private String memo;
    private String receiptImageUrl;
    private double gasPrice;

    public Builder withId(long id) {
      this.id = id;
      return this;
    }

    public Builder withDate(String date) {
      this.date = date;
      return this;
    }

    public Builder withCategory(String category) {
      this.category = category;
      return this;
    }

    public Builder withCost(double cost) {
      this.cost = cost;
      return this;
    }

    public Builder withMemo(String memo) {
      this.memo = memo;
      return this;
    }

    public Builder withReceiptImageUrl(String receiptImageUrl) {
      this.receiptImageUrl = receiptImageUrl;
      return this;
    }

    public Builder withGasPrice(double gasPrice) {
      this.gasPrice = gasPrice;
      return this;
    }

    public Expense build() {
      return new Expense(id, date, category, cost, memo, receiptImageUrl, gasPrice);
    }
  }

  /**
   * The write order here is the contract the Parcel constructor depends on.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(date);
    dest.writeString(category);
    dest.writeDouble(cost);
    dest.writeString(memo);
    dest.writeString(receiptImageUrl);
    dest.writeDouble(gasPrice);
  }

  @Override
  public int describeContents() {
    // Returns 0 because no field holds a file descriptor.
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Expense expense = (Expense) o;

    if (id != expense.id) return false;
    // Double.compare is used instead of == so that two NaN costs count as equal and 0.0 differs
    // from -0.0. This matches the bit-based hashing below.
    if (Double.compare(expense.cost, cost) != 0) return false;
    if (Double.compare(expense.gasPrice, gasPrice) != 0) return false;
    if (date != null ? !date.equals(expense.date) : expense.date != null)
      return false;
    if (category != null ? !category.equals(expense.category) : expense.category != null)
      return false;
    if (memo != null ? !memo.equals(expense.memo) : expense.memo != null)
      return false;
    return receiptImageUrl != null ? receiptImageUrl.equals(expense.receiptImageUrl)
        : expense.receiptImageUrl == null;

  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    // Folds the 64-bit id into an int by XORing its high and low halves. For example, id 5 has a
    // zero high half, so the seed is 5.
    result = (int) (id ^ (id >>> 32));
    result = 31 * result + (date != null ? date.hashCode() : 0);
    result = 31 * result + (category != null ? category.hashCode() : 0);
    // Hashes the raw bits of cost, which is consistent with the Double.compare test in equals.
    temp = Double.doubleToLongBits(cost);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (memo != null ? memo.hashCode() : 0);
    result = 31 * result + (receiptImageUrl != null ? receiptImageUrl.hashCode() : 0);
    temp = Double.doubleToLongBits(gasPrice);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  private Expense(long id, String date, String category, double cost, String memo, String receiptImageUrl, double gasPrice) {
    this.id = id;
    this.date = date;
    this.category = category;
    this.cost = cost;
    this.memo = memo;
    this.receiptImageUrl = receiptImageUrl;
    this.gasPrice = gasPrice;
  }

  public String getMemo() {
    return memo;
  }

  public long getId() {
    return id;
  }

  /**
   * True for any non-null date, including an empty string.
   */
  public boolean hasDate() {
    return date != null;
  }

  public String getDate() {
    return date;
  }

  public String getCategory() {
    return category;
  }

  public double getCost() {
    return cost;
  }

  /**
   * True for any non-null value, including an empty string.
   */
  public boolean hasReceiptImageUrl() {
    return receiptImageUrl != null;
  }

  public String getReceiptImageUrl() {
    return receiptImageUrl;
  }

  public double getGasPrice() {
    return gasPrice;
  }
}
