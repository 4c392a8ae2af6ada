package com.torvevia.priterio.paragrapher;

    /** Field alignment. */
    public class                    PFieldAlignment
      {
      /** Constant signifying left alignment. */
      public static final PFieldAlignment
                                    left = new PFieldAlignment( 0 );

      /** Constant signifying centred alignment. */
      public static final PFieldAlignment
                                    centred = new PFieldAlignment( 1 );

      /** Constant signifying right alignment. */
      public static final PFieldAlignment
                                    right = new PFieldAlignment( 2 );

      /**
       * Ordinal of the constant: 0 for left, 1 for centred, 2 for right.
       */
      private int                   value;

      /**
       * The constructor is private, so these three constants are the only instances and alignments
       * can be compared with ==.
       */
      private                       PFieldAlignment ( int value )
        { this.value = value; }                                            //...PFieldAlignment()

      }                                                   //...class PFieldAlignment
