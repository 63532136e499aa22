/*
 * Checks that a timestamp lies within five minutes of the device clock and derives a hex signature
 * by mixing MD5 digests of session id plus timestamp and of the API name. The rotation amount
 * comes from the timestamp.
 */
package com.tordevan.base;

public class ApiSignChecker {
    public static boolean timeCheck(long timestap){
        long now = System.currentTimeMillis();
        // Accepts a difference of up to 300000 ms either way.
        if(Math.abs(now - timestap)>5*60*1000){
            return false;
        }
        return  true;
    }

    public static String hash(String sessionid, long timestap, String api){
        String ret = "";
        final int mod = 7;

        // Rotation of 0..6 bytes for a non-negative timestamp, e.g. 1003 gives 2, so the output is
        // 18 bytes or 36 hex characters.
        int move = (int)(timestap % mod);
        try {
            byte[] _hash0 = MD5.hash(sessionid+timestap, "UTF-8");
            byte[] _hash1 = MD5.hash(api, "UTF-8");

            byte[] _hash2 = new byte[_hash1.length + move];

            // Output bytes 16 onward take the first move bytes of the session digest.
            System.arraycopy(_hash0, 0, _hash2, _hash2.length - move , move);

            // Positions move..15 hold session byte i XOR API byte i-move; together with the two
            // copies every output byte is written once.
            for(int i=move,j=0; i < _hash0.length; ++i,++j){
                _hash2[i] = (byte) ( _hash0[i] ^ _hash1[j]);
            }

            // The first move bytes take the last move bytes of the API digest.
            System.arraycopy(_hash1, _hash1.length - move, _hash2, 0, move );

            ret = MD5.toHex(_hash2);

            //debug
            if(Debuger.getDebugMode()){
                System.out.println(sessionid);
                System.out.println(timestap);
                System.out.println(api);

                for(byte n: _hash0){
                    System.out.print(n);
                    System.out.print(",");
                }
                System.out.println();

                for(byte n: _hash1){
                    System.out.print(n);
                    System.out.print(",");
                }
                System.out.println();


                for(byte n: _hash2){
                    System.out.print(n);
                    System.out.print(",");
                }
                System.out.println();
            }
        }catch (Exception e){
            Debuger.printfError(e.getMessage());
        }

        return ret;
    }
}
