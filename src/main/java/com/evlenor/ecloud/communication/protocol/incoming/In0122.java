/*
 * Decodes one page of user regions and forwards the page number and region list to
 * onUpdateUserRegion. The body holds a 2-byte lead field and a 4-byte result. A zero result is
 * followed by the page, the count, a four-digit ASCII block length and the records. Each region
 * record carries a binary 2-byte region id, a name prefixed by two ASCII length digits, a binary
 * 2-byte parent id and one update-type digit. Bad lengths end parsing early and keep whatever was
 * already added.
 */
package com.evlenor.ecloud.communication.protocol.incoming;

import com.evlenor.ecloud.communication.impl.ECloudMessenger;
import com.evlenor.ecloud.communication.protocol.ECloudSession;
import com.evlenor.ecloud.communication.protocol.IncomingMessage;
import com.evlenor.ecloud.model.UserRegion;

import java.util.ArrayList;

public class In0122 extends IncomingMessage{
	

	private int currPage;
	private int ccurrNum;
	private ArrayList<UserRegion> regions;
	private int result;
	

	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.onUpdateUserRegion(currPage, regions);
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
		
		regions = new ArrayList<UserRegion>();
		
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
			int regionlen = Integer.parseInt(new String(_ranklen).trim());
			index += 4;
			if (regionlen < 0 || regionlen > body.length - index) {
				return;
			}
			
			byte[] regionpkg = new byte[regionlen];
			System.arraycopy(body, index, regionpkg, 0, regionpkg.length);
			
			// index is reset because offsets from here on run within regionpkg instead of body.
			index = 0;
			
			for (int i=0;i<ccurrNum;i++) {
				
				if (regionpkg.length - index < 2) {
					break;
				}
				System.arraycopy(regionpkg, index, parameter, 0, 2);
				int plen = bytes2ToInt(parameter);
				int len = plen - 2;
				index += 2;
				// 7 is the smallest region record: a 2-byte id, two name-length digits, a 2-byte
				// parent id and one update digit, with an empty name.
				if (len < 7 || len > regionpkg.length - index) {
					break;
				}
				
				byte[] regiondata = new byte[len];
				System.arraycopy(regionpkg, index, regiondata, 0, regiondata.length);
				
				index += regiondata.length;
				
				int key = 0;
				System.arraycopy(regiondata, key, parameter, 0, 2);
				// Unlike the name length and the update type, the region id is read as a binary
				// 2-byte value, not as ASCII text.
				int regionid = bytes2ToInt(parameter);
				key += 2;
				
				byte[] _namelen = new byte[2];
				System.arraycopy(regiondata, key, _namelen, 0, 2);
				int nameLen = Integer.parseInt(new String(_namelen).trim());
				key += 2;
				// Reserves 3 bytes after the name for the parent id and the update digit; with len
				// 12 and key 4, for example, the name can be up to 5 bytes.
				if (nameLen < 0 || nameLen > regiondata.length - key - 3) {
					break;
				}
				
				byte[] _rankname = new byte[nameLen];
				System.arraycopy(regiondata, key, _rankname, 0, _rankname.length);
				String regionname = new String(_rankname).trim();
				key += _rankname.length;
				
				System.arraycopy(regiondata, key, parameter, 0, 2);
				int mParentid = bytes2ToInt(parameter);
				key += 2;
				
				System.arraycopy(regiondata, key, parameter, 0, 1);
				// The update type is an ASCII digit, so '2' (50) minus 48 gives 2.
				int mUpdatetype = parameter[0]-48;
				
				
				UserRegion region = new UserRegion();
				region.setRegionid(regionid);
				region.setRegionname(regionname);
				region.setParentid(mParentid);
				region.setUpdatetype(mUpdatetype);
				
				regions.add(region);
			}
			
		}
		
		
	}
	
}
