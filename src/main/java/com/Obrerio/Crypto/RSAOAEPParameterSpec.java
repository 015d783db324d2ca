/*
 * Holds an algorithm name and a seed byte array exactly as passed to the constructor, and hands
 * the same references back through its getters.
 */
package com.Obrerio.Crypto;

import java.security.spec.AlgorithmParameterSpec;

public class RSAOAEPParameterSpec implements AlgorithmParameterSpec {
    int seedLength = 20;
    byte[] seed;
    String algorithm;

    public RSAOAEPParameterSpec(String alg, byte[] seed) {
        this.algorithm = alg;
        this.seed = seed;
    }

    public byte[] getSeed(){
        return this.seed;
    }

    public String getAlgorithm(){
        return this.algorithm;
    }
}
