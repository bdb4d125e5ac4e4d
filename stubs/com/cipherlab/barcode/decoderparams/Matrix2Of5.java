// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoderparams;

public class Matrix2Of5 implements SymbologyInterface {
}
