package com.lanviza;

/**
 * Receives the answer of SessionController.checkDistributionStatus. Its methods are the ones
 * DistributionChecker calls.
 */
public interface DistributionStatusListener {
}
