package ValraTix;

public enum SubCryptoLocation
{
	// 해당 컬럼의 시스템 판별 패킷을 Front 컬럼에 담음 
	FRONT,
	// 해당 컬럼의 시스템 판별 패킷을 End   컬럼에 담음 
	END,
	/**
	 * Used when there is no sub-column for the packet.
	 */
	NONE;
}
