package com.alrovan.ipworks3ds.sdk;

/**
 * A 3DS transaction created by ThreeDS2Service.createTransaction().
 */
public interface Transaction {
}
