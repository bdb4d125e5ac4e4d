// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoder;

/** The first constant is the off value that a setting starts at. */
public enum OutputEnterWay {
    Disable
}
