package com.dranetor.reports.common.imaging;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

class PNGTimeChunk extends PNGChunk
{
	int getDataLength() { return 7; }
	
	String getChunkType() { return "tIME"; }
	
	byte[] getChunkData()
	{
		Date date = getInfo().getDate();
		// A null date yields zero bytes, which write rejects against the length of 7; the chunk
		// is ancillary, so encode2 skips it.
		if( date == null ) return new byte[0];
		// The time is converted to GMT. Calendar months are 0-based while the stored month runs 1
		// to 12.
		Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
		calendar.setTime( date );
		byte[] data = new byte[7];
		short year = (short)calendar.get( Calendar.YEAR );		
		data[0] = (byte)(year >> 8);
		data[1] = (byte)(year >> 0);
		data[2] = (byte)( calendar.get( Calendar.MONTH ) + 1 );
		data[3] = (byte)calendar.get( Calendar.DATE );
		data[4] = (byte)calendar.get( Calendar.HOUR_OF_DAY );
		data[5] = (byte)calendar.get( Calendar.MINUTE );
		data[6] = (byte)calendar.get( Calendar.SECOND );
		return data;
	}
	
	boolean isCritical() { return false; }
}
