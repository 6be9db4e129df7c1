package com.ibm.vxi.vxmlev;

class Version {
  final static String version = "4.2";
  final static String sccsid =
    "%Z% %W% SID=%I% modified %E% %U% extracted %D% %T%";
  final static String copyright = "Copyright Northwind Labs 2003";

  Version() {
  }

}
