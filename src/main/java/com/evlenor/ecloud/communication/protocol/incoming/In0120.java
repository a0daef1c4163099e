/*
 * Decodes one page of user work entries and forwards the page number and list to onUpdateUserWork.
 * The body holds a 2-byte lead field and a 4-byte result. When the result is zero, it goes on with
 * the page, the entry count, a four-digit ASCII block length and that many bytes of records. Each
 * length-prefixed record yields one UserWork with a single-digit id, a name and a single-digit
 * update type. A bad length ends the loop but keeps the entries already parsed.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserWork;

import java.util.ArrayList;

public class In0120 extends IncomingMessage{
	

	private int currPage;
	private int ccurrNum;
	private ArrayList<UserWork> works;
	private int result;
	

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUpdateUserWork(currPage, works);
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
		
		works = new ArrayList<UserWork>();
		
		if (result==0) {
			// index still points at the result (offset 2), so it moves past those 4 bytes, to 6,
			// only on the success path.
			index += 4;
			System.arraycopy(body, index, parameter, 0, 2);
			currPage = bytes2ToInt(parameter);
			index += 2;
			
			System.arraycopy(body, index, parameter, 0, 2);
			ccurrNum = bytes2ToInt(parameter);
			index += 2;
			
			byte[] _ranklen = new byte[4];
			System.arraycopy(body, index, _ranklen, 0, 4);
			int ranklen = Integer.parseInt(new String(_ranklen).trim());
			index += 4;
			// An out-of-range block length returns with an empty list, while currPage and ccurrNum
			// keep their parsed values.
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
				int len = plen - 2;
				index += 2;
				// The record length excludes its own 2-byte prefix and must fit in what remains of
				// the block; anything under 4 cannot hold the id, the name length and the update
				// type.
				if (len < 4 || len > rankpkg.length - index) {
					break;
				}
				
				byte[] rankdata = new byte[len];
				System.arraycopy(rankpkg, index, rankdata, 0, rankdata.length);
				
				index += rankdata.length;
				
				int key = 0;
				System.arraycopy(rankdata, key, parameter, 0, 1);
				// workid is a single ASCII digit, so a digit byte gives 0–9; for example '7' minus
				// 48 gives 7.
				int workid = parameter[0]-48;
				key ++ ;
				
				byte[] _namelen = new byte[2];
				System.arraycopy(rankdata, key, _namelen, 0, 2);
				int nameLen = Integer.parseInt(new String(_namelen).trim());
				key += 2;
				// nameLen must leave one byte for the update-type digit; with len 7 and key 3, for
				// example, the name can be at most 3 bytes.
				if (nameLen < 0 || nameLen > rankdata.length - key - 1) {
					break;
				}
				
				byte[] _rankname = new byte[nameLen];
				System.arraycopy(rankdata, key, _rankname, 0, _rankname.length);
				String workname = new String(_rankname).trim();
				key += _rankname.length;
				
				System.arraycopy(rankdata, key, parameter, 0, 1);
				int mUpdatetype = parameter[0]-48;
				
				
				UserWork work = new UserWork();
				work.setWorkid(workid);
				work.setWorkname(workname);
				work.setUpdatetype(mUpdatetype);
				
				works.add(work);
			}
			
		}
		
		
	}
	
}
