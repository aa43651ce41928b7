package com.brivivan.sandbao.spsdock;

/**
 * Stand-in for the SandBao dock's answer: the TN and the result code (0000 paid, 0001 cancelled).
 */
public interface ISpsListener {
    void spsReturn(String tn, String code);
}
