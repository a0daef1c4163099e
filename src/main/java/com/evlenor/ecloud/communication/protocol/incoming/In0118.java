/*
 * Decodes one page of user ranks and passes the page number and rank list to the messenger's
 * onUpdateUserRank. The body starts with a 2-byte lead field and a 4-byte result. Only a zero
 * result goes on to the page, the count, an ASCII block length and length-prefixed records, and
 * each record becomes one UserRank. A malformed length stops parsing early, so the messenger can
 * receive an empty or partial list, and with a nonzero result currPage stays 0.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserRank;

import java.util.ArrayList;

public class In0118 extends IncomingMessage{
	

	private int currPage;
	private int ccurrNum;
	private ArrayList<UserRank> ranks;
	private int result;

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUpdateUserRank(currPage, ranks);
	}

	@Override
	public void decode(byte[] content) {
		
		super.decode(content);
		
		int index = 0;
		byte[] parameter = new byte[4];
		System.arraycopy(body, index, parameter, 0, 2);
		bytes2ToInt(parameter);
		index += 2;
		
		System.arraycopy(body, index, parameter, 0, 4);
		result = bytes4ToInt(parameter);
		
		ranks = new ArrayList<UserRank>();
		
		if (result==0) {
			index += 4;
			System.arraycopy(body, index, parameter, 0, 2);
			currPage = bytes2ToInt(parameter);
			index += 2;
			
			System.arraycopy(body, index, parameter, 0, 2);
			ccurrNum = bytes2ToInt(parameter);
			index += 2;
			
			byte[] _ranklen = new byte[4];
			System.arraycopy(body, index, _ranklen, 0, 4);
			// The block length is four ASCII decimal digits, so " 120" gives 120; text that is not
			// a number makes parseInt throw NumberFormatException.
			int ranklen = Integer.parseInt(new String(_ranklen).trim());
			index += 4;
			if (ranklen < 0 || ranklen > body.length - index) {
				return;
			}
			
			byte[] rankpkg = new byte[ranklen];
			System.arraycopy(body, index, rankpkg, 0, rankpkg.length);
			
			index = 0;
			
			for (int i=0;i<ccurrNum;i++) {
				
				if (rankpkg.length - index < 2) {
					break;
				}
				System.arraycopy(rankpkg, index, parameter, 0, 2);
				int plen = bytes2ToInt(parameter);
				// Each record's 2-byte length counts itself, so a plen of 9 leaves a 7-byte
				// record: one id digit, "03", three name bytes and one update-type digit.
				int len = plen - 2;
				index += 2;
				// 4 is the smallest valid record: the id digit, the two name-length digits and the
				// update-type digit, with an empty name.
				if (len < 4 || len > rankpkg.length - index) {
					break;
				}
				
				byte[] rankdata = new byte[len];
				System.arraycopy(rankpkg, index, rankdata, 0, rankdata.length);
				
				index += rankdata.length;
				
				int key = 0;
				System.arraycopy(rankdata, key, parameter, 0, 1);
				// Subtracting 48 turns an ASCII digit into its value, so '3' (51) becomes 3.
				int rankid = parameter[0]-48;
				key ++ ;
				
				byte[] _namelen = new byte[2];
				System.arraycopy(rankdata, key, _namelen, 0, 2);
				int nameLen = Integer.parseInt(new String(_namelen).trim());
				key += 2;
				// Keeps one byte after the name free for the update-type digit.
				if (nameLen < 0 || nameLen > rankdata.length - key - 1) {
					break;
				}
				
				byte[] _rankname = new byte[nameLen];
				System.arraycopy(rankdata, key, _rankname, 0, _rankname.length);
				String rankname = new String(_rankname).trim();
				key += _rankname.length;
				
				System.arraycopy(rankdata, key, parameter, 0, 1);
				int mUpdatetype = parameter[0]-48;
				
				
				UserRank rank = new UserRank();
				rank.setRankid(rankid);
				rank.setRankname(rankname);
				rank.setUpdatetype(mUpdatetype);
				
				ranks.add(rank);
			}
			
		}
		
		
	}
	
}
