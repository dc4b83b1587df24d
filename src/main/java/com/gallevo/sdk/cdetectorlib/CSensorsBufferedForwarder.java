/*
 * Feeds batches of three-axis sensor samples into a native forwarder tied to the CTripProcessor
 * given at construction. Each batch goes in a single native call. Three overloads take three, six
 * or nine samples, and each sample needs five arguments, so a caller picks the overload matching
 * its batch size.
 */
package com.gallevo.sdk.cdetectorlib;

public class CSensorsBufferedForwarder {
  public transient long swigCPtr;
  public transient boolean swigCMemOwn;

  /**
   * Frees the native forwarder only when owned, then zeroes the address, so repeat calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        cdetectorlibJNI.delete_CSensorsBufferedForwarder(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void finalize() {
    delete();
  }

  public CSensorsBufferedForwarder(CTripProcessor processor) {
    // A null processor is passed as address 0. The processor object is passed too, alongside its
    // address.
    long cPtr = cdetectorlibJNI.new_CSensorsBufferedForwarder((processor == null) ? 0 : processor.swigCPtr, processor);
    swigCMemOwn = true;
    swigCPtr = cPtr;
  }

  // Each sample is passed as (valid, timestamp, x, y, z).
  public void process100HzData(boolean valid1, long timestamp1, double x1, double y1, double z1, boolean valid2, long timestamp2, double x2, double y2, double z2, boolean valid3, long timestamp3, double x3, double y3, double z3) {
    // Three samples give 15 value arguments, forwarded in order to the three-sample native entry.
    cdetectorlibJNI.CSensorsBufferedForwarder_process100HzData__SWIG_0(swigCPtr, this, valid1, timestamp1, x1, y1, z1, valid2, timestamp2, x2, y2, z2, valid3, timestamp3, x3, y3, z3);
  }

  public void process100HzData(boolean valid1, long timestamp1, double x1, double y1, double z1, boolean valid2, long timestamp2, double x2, double y2, double z2, boolean valid3, long timestamp3, double x3, double y3, double z3, boolean valid4, long timestamp4, double x4, double y4, double z4, boolean valid5, long timestamp5, double x5, double y5, double z5, boolean valid6, long timestamp6, double x6, double y6, double z6) {
    // Six samples give 30 value arguments in one native call. No overload takes four or five
    // samples.
    cdetectorlibJNI.CSensorsBufferedForwarder_process100HzData__SWIG_1(swigCPtr, this, valid1, timestamp1, x1, y1, z1, valid2, timestamp2, x2, y2, z2, valid3, timestamp3, x3, y3, z3, valid4, timestamp4, x4, y4, z4, valid5, timestamp5, x5, y5, z5, valid6, timestamp6, x6, y6, z6);
  }

  public void process100HzData(boolean valid1, long timestamp1, double x1, double y1, double z1, boolean valid2, long timestamp2, double x2, double y2, double z2, boolean valid3, long timestamp3, double x3, double y3, double z3, boolean valid4, long timestamp4, double x4, double y4, double z4, boolean valid5, long timestamp5, double x5, double y5, double z5, boolean valid6, long timestamp6, double x6, double y6, double z6, boolean valid7, long timestamp7, double x7, double y7, double z7, boolean valid8, long timestamp8, double x8, double y8, double z8, boolean valid9, long timestamp9, double x9, double y9, double z9) {
    // Nine samples give 45 value arguments. Nine is the largest batch any overload takes, so more
    // samples need further calls.
    cdetectorlibJNI.CSensorsBufferedForwarder_process100HzData__SWIG_2(swigCPtr, this, valid1, timestamp1, x1, y1, z1, valid2, timestamp2, x2, y2, z2, valid3, timestamp3, x3, y3, z3, valid4, timestamp4, x4, y4, z4, valid5, timestamp5, x5, y5, z5, valid6, timestamp6, x6, y6, z6, valid7, timestamp7, x7, y7, z7, valid8, timestamp8, x8, y8, z8, valid9, timestamp9, x9, y9, z9);
  }
}
