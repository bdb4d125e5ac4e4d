// Stand-in for the CipherLab reader's SDK (the reader is a device); only what this app names.
package com.cipherlab.barcode.decoder;

/** Which symbologies the reader decodes. */
public class Decoders {
    public Enable_State enableEanJan13 = Enable_State.FALSE;
    public Enable_State enableEanJan8 = Enable_State.FALSE;
    public Enable_State enableUpcE = Enable_State.FALSE;
    public Enable_State enableUpcE1 = Enable_State.FALSE;
    public Enable_State enableUpcA = Enable_State.FALSE;
    public Enable_State enableAztec = Enable_State.FALSE;
    public Enable_State enableJapanPostal = Enable_State.FALSE;
    public Enable_State enableInterleaved2Of5 = Enable_State.FALSE;
    public Enable_State enableIsbt128 = Enable_State.FALSE;
    public Enable_State enableCode128 = Enable_State.FALSE;
    public Enable_State enableCode93 = Enable_State.FALSE;
    public Enable_State enableCode39 = Enable_State.FALSE;
    public Enable_State enableCodabar = Enable_State.FALSE;
    public Enable_State enableMsi = Enable_State.FALSE;
    public Enable_State enableQRcode = Enable_State.FALSE;
    public Enable_State enableGs1DataBar14 = Enable_State.FALSE;
    public Enable_State enableGs1DataBarLimited = Enable_State.FALSE;
    public Enable_State enableGs1DataBarExpanded = Enable_State.FALSE;
    public Enable_State enableCompositeCC_AB = Enable_State.FALSE;
    public Enable_State enableCompositeCC_C = Enable_State.FALSE;
    public Enable_State enableGs1128 = Enable_State.FALSE;
    public Enable_State enableMaxiCode = Enable_State.FALSE;
    public Enable_State enablePDF417 = Enable_State.FALSE;
    public Enable_State enableDataMatrix = Enable_State.FALSE;
    public Enable_State enableMicroPDF417 = Enable_State.FALSE;
}
