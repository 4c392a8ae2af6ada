package com.dranetor.reports.common;

/** Root-cause identifier constants, each bound to its own string code. */
public interface RootCauseID {

	public static final String RCIJRC00004799 = "JRC00004799";

	public static final String RCIJRC00004800 = "JRC00004800";

	public static final String RCIJRC00004801 = "JRC00004801";

	public static final String RCIJRC00004802 = "JRC00004802";

	public static final String RCIJRC00004803 = "JRC00004803";

	public static final String RCIJRC00004804 = "JRC00004804";

	public static final String RCIJRC00004805 = "JRC00004805";

	public static final String RCIJRC00004806 = "JRC00004806";

	public static final String RCIJRC00004807 = "JRC00004807";

	public static final String RCIJRC00004808 = "JRC00004808";

	public static final String RCIJRC00004809 = "JRC00004809";

	public static final String RCIJRC00004810 = "JRC00004810";

	public static final String RCIJRC00004811 = "JRC00004811";

	public static final String RCIJRC00004812 = "JRC00004812";

	public static final String RCIJRC00004813 = "JRC00004813";

	public static final String RCIJRC00004814 = "JRC00004814";

	public static final String RCIJRC00004815 = "JRC00004815";

	public static final String RCIJRC00004816 = "JRC00004816";

	public static final String RCIJRC00004817 = "JRC00004817";

	public static final String RCIJRC00004818 = "JRC00004818";

	public static final String RCIJRC00004819 = "JRC00004819";

	public static final String RCIJRC00004820 = "JRC00004820";

	public static final String RCIJRC00004821 = "JRC00004821";

	public static final String RCIJRC00004822 = "JRC00004822";

	public static final String RCIJRC00004823 = "JRC00004823";

	public static final String RCIJRC00004824 = "JRC00004824";

	public static final String RCIJRC00004825 = "JRC00004825";

	public static final String RCIJRC00004826 = "JRC00004826";

	public static final String RCIJRC00004827 = "JRC00004827";

	public static final String RCIJRC00004828 = "JRC00004828";

	public static final String RCIJRC00004829 = "JRC00004829";

	public static final String RCIJRC00004830 = "JRC00004830";

	public static final String RCIJRC00004831 = "JRC00004831";

	public static final String RCIJRC00004832 = "JRC00004832";

	public static final String RCIJRC00004833 = "JRC00004833";

	public static final String RCIJRC00004834 = "JRC00004834";

	public static final String RCIJRC00004835 = "JRC00004835";

	public static final String RCIJRC00004836 = "JRC00004836";

	public static final String RCIJRC00004837 = "JRC00004837";

	public static final String RCIJRC00004838 = "JRC00004838";

	public static final String RCIJRC00004839 = "JRC00004839";

	public static final String RCIJRC00004840 = "JRC00004840";

	public static final String RCIJRC00004841 = "JRC00004841";

	public static final String RCIJRC00004842 = "JRC00004842";

	public static final String RCIJRC00004843 = "JRC00004843";

	public static final String RCIJRC00004844 = "JRC00004844";

	public static final String RCIJRC00004845 = "JRC00004845";

	public static final String RCIJRC00004846 = "JRC00004846";

	public static final String RCIJRC00004847 = "JRC00004847";

	public static final String RCIJRC00004848 = "JRC00004848";

	public static final String RCIJRC00004849 = "JRC00004849";

	public static final String RCIJRC00004850 = "JRC00004850";

	public static final String RCIJRC00004851 = "JRC00004851";

	public static final String RCIJRC00004852 = "JRC00004852";

	public static final String RCIJRC00004853 = "JRC00004853";

	public static final String RCIJRC00004854 = "JRC00004854";

	public static final String RCIJRC00004855 = "JRC00004855";

	public static final String RCIJRC00004856 = "JRC00004856";

	public static final String RCIJRC00004857 = "JRC00004857";

	public static final String RCIJRC00004858 = "JRC00004858";

	public static final String RCIJRC00004859 = "JRC00004859";

	public static final String RCIJRC00004860 = "JRC00004860";

	public static final String RCIJRC00004861 = "JRC00004861";

	public static final String RCIJRC00004862 = "JRC00004862";

	public static final String RCIJRC00004863 = "JRC00004863";

	public static final String RCIJRC00004864 = "JRC00004864";

	public static final String RCIJRC00004865 = "JRC00004865";

	public static final String RCIJRC00004866 = "JRC00004866";

	public static final String RCIJRC00004867 = "JRC00004867";

	public static final String RCIJRC00004868 = "JRC00004868";

	public static final String RCIJRC00004869 = "JRC00004869";

	public static final String RCIJRC00004870 = "JRC00004870";

	public static final String RCIJRC00004871 = "JRC00004871";

	public static final String RCIJRC00004872 = "JRC00004872";

	public static final String RCIJRC00004873 = "JRC00004873";

	public static final String RCIJRC00004874 = "JRC00004874";

	public static final String RCIJRC00004875 = "JRC00004875";

	public static final String RCIJRC00004876 = "JRC00004876";

	public static final String RCIJRC00004877 = "JRC00004877";

	public static final String RCIJRC00004878 = "JRC00004878";

	public static final String RCIJRC00004879 = "JRC00004879";

	public static final String RCIJRC00004880 = "JRC00004880";

	public static final String RCIJRC00004881 = "JRC00004881";

	public static final String RCIJRC00004882 = "JRC00004882";

	public static final String RCIJRC00004883 = "JRC00004883";

	public static final String RCIJRC00004884 = "JRC00004884";

	public static final String RCIJRC00004885 = "JRC00004885";

	public static final String RCIJRC00004886 = "JRC00004886";

	public static final String RCIJRC00004887 = "JRC00004887";

	public static final String RCIJRC00004888 = "JRC00004888";

	public static final String RCIJRC00004889 = "JRC00004889";

	public static final String RCIJRC00004890 = "JRC00004890";

	public static final String RCIJRC00004891 = "JRC00004891";

	public static final String RCIJRC00004892 = "JRC00004892";

	public static final String RCIJRC00004893 = "JRC00004893";

	public static final String RCIJRC00004894 = "JRC00004894";

	public static final String RCIJRC00004895 = "JRC00004895";

	public static final String RCIJRC00004896 = "JRC00004896";

	public static final String RCIJRC00004897 = "JRC00004897";

	public static final String RCIJRC00004898 = "JRC00004898";

	public static final String RCIJRC00004899 = "JRC00004899";

	public static final String RCIJRC00004900 = "JRC00004900";

	public static final String RCIJRC00004901 = "JRC00004901";

	public static final String RCIJRC00004902 = "JRC00004902";

	public static final String RCIJRC00004903 = "JRC00004903";

	public static final String RCIJRC00004904 = "JRC00004904";

	public static final String RCIJRC00004905 = "JRC00004905";

	public static final String RCIJRC00004906 = "JRC00004906";

	public static final String RCIJRC00004907 = "JRC00004907";

	public static final String RCIJRC00004908 = "JRC00004908";

	public static final String RCIJRC00004909 = "JRC00004909";

	public static final String RCIJRC00004910 = "JRC00004910";

	public static final String RCIJRC00004911 = "JRC00004911";

	public static final String RCIJRC00004912 = "JRC00004912";

	public static final String RCIJRC00004913 = "JRC00004913";

	public static final String RCIJRC00004914 = "JRC00004914";

	public static final String RCIJRC00004915 = "JRC00004915";

	public static final String RCIJRC00004916 = "JRC00004916";

	public static final String RCIJRC00004917 = "JRC00004917";

	public static final String RCIJRC00004918 = "JRC00004918";

	public static final String RCIJRC00004919 = "JRC00004919";

	public static final String RCIJRC00004920 = "JRC00004920";

	public static final String RCIJRC00004921 = "JRC00004921";

	public static final String RCIJRC00004922 = "JRC00004922";

	public static final String RCIJRC00004923 = "JRC00004923";

	public static final String RCIJRC00004924 = "JRC00004924";

	public static final String RCIJRC00004925 = "JRC00004925";

	public static final String RCIJRC00004926 = "JRC00004926";

	public static final String RCIJRC00004927 = "JRC00004927";

	public static final String RCIJRC00004928 = "JRC00004928";

	public static final String RCIJRC00004929 = "JRC00004929";

	public static final String RCIJRC00004930 = "JRC00004930";

	public static final String RCIJRC00004931 = "JRC00004931";

	public static final String RCIJRC00004932 = "JRC00004932";

	public static final String RCIJRC00004933 = "JRC00004933";

	public static final String RCIJRC00004934 = "JRC00004934";

	public static final String RCIJRC00004935 = "JRC00004935";

	public static final String RCIJRC00004936 = "JRC00004936";

	public static final String RCIJRC00004937 = "JRC00004937";

	public static final String RCIJRC00004938 = "JRC00004938";

	public static final String RCIJRC00004939 = "JRC00004939";

	public static final String RCIJRC00004940 = "JRC00004940";

	public static final String RCIJRC00004941 = "JRC00004941";

	public static final String RCIJRC00004942 = "JRC00004942";

	public static final String RCIJRC00004943 = "JRC00004943";

	public static final String RCIJRC00004944 = "JRC00004944";

	public static final String RCIJRC00004945 = "JRC00004945";

	public static final String RCIJRC00004946 = "JRC00004946";

	public static final String RCIJRC00004947 = "JRC00004947";

	public static final String RCIJRC00004948 = "JRC00004948";

	public static final String RCIJRC00004949 = "JRC00004949";

	public static final String RCIJRC00004950 = "JRC00004950";

	public static final String RCIJRC00004951 = "JRC00004951";

	public static final String RCIJRC00004952 = "JRC00004952";

	public static final String RCIJRC00004953 = "JRC00004953";

	public static final String RCIJRC00004954 = "JRC00004954";

	public static final String RCIJRC00004955 = "JRC00004955";

	public static final String RCIJRC00004956 = "JRC00004956";

	public static final String RCIJRC00004957 = "JRC00004957";

	public static final String RCIJRC00004958 = "JRC00004958";

	public static final String RCIJRC00004959 = "JRC00004959";

	public static final String RCIJRC00004960 = "JRC00004960";

	public static final String RCIJRC00004961 = "JRC00004961";

	public static final String RCIJRC00004962 = "JRC00004962";

	public static final String RCIJRC00004963 = "JRC00004963";

	public static final String RCIJRC00004964 = "JRC00004964";

	public static final String RCIJRC00004965 = "JRC00004965";

	public static final String RCIJRC00004966 = "JRC00004966";

	public static final String RCIJRC00004967 = "JRC00004967";

	public static final String RCIJRC00004968 = "JRC00004968";

	public static final String RCIJRC00004969 = "JRC00004969";

	public static final String RCIJRC00004970 = "JRC00004970";

	public static final String RCIJRC00004971 = "JRC00004971";

	public static final String RCIJRC00004972 = "JRC00004972";

	public static final String RCIJRC00004973 = "JRC00004973";

	public static final String RCIJRC00004974 = "JRC00004974";

	public static final String RCIJRC00004975 = "JRC00004975";

	public static final String RCIJRC00004976 = "JRC00004976";

	public static final String RCIJRC00004977 = "JRC00004977";

	public static final String RCIJRC00004978 = "JRC00004978";

	public static final String RCIJRC00004979 = "JRC00004979";

	public static final String RCIJRC00004980 = "JRC00004980";

	public static final String RCIJRC00004981 = "JRC00004981";

	public static final String RCIJRC00004982 = "JRC00004982";

	public static final String RCIJRC00004983 = "JRC00004983";

	public static final String RCIJRC00004984 = "JRC00004984";

	public static final String RCIJRC00004985 = "JRC00004985";

	public static final String RCIJRC00004986 = "JRC00004986";

	public static final String RCIJRC00004987 = "JRC00004987";

	public static final String RCIJRC00004988 = "JRC00004988";

	public static final String RCIJRC00004989 = "JRC00004989";

	public static final String RCIJRC00004990 = "JRC00004990";

	public static final String RCIJRC00004991 = "JRC00004991";

	public static final String RCIJRC00004992 = "JRC00004992";

	public static final String RCIJRC00004993 = "JRC00004993";

	public static final String RCIJRC00004994 = "JRC00004994";

	public static final String RCIJRC00004995 = "JRC00004995";

	public static final String RCIJRC00004996 = "JRC00004996";

	public static final String RCIJRC00004997 = "JRC00004997";

	public static final String RCIJRC00004998 = "JRC00004998";

	public static final String RCIJRC00004999 = "JRC00004999";

	public static final String RCIJRC00005000 = "JRC00005000";

	public static final String RCIJRC00005001 = "JRC00005001";

	public static final String RCIJRC00005002 = "JRC00005002";

	public static final String RCIJRC00005003 = "JRC00005003";

	public static final String RCIJRC00005004 = "JRC00005004";

	public static final String RCIJRC00005005 = "JRC00005005";

	public static final String RCIJRC00005006 = "JRC00005006";

	public static final String RCIJRC00005007 = "JRC00005007";

	public static final String RCIJRC00005008 = "JRC00005008";

	public static final String RCIJRC00005009 = "JRC00005009";

	public static final String RCIJRC00005010 = "JRC00005010";

	public static final String RCIJRC00005011 = "JRC00005011";

	public static final String RCIJRC00005012 = "JRC00005012";

	public static final String RCIJRC00005013 = "JRC00005013";

	public static final String RCIJRC00005014 = "JRC00005014";

	public static final String RCIJRC00005015 = "JRC00005015";

	public static final String RCIJRC00005016 = "JRC00005016";

	public static final String RCIJRC00005017 = "JRC00005017";

	public static final String RCIJRC00005018 = "JRC00005018";

	public static final String RCIJRC00005019 = "JRC00005019";

	public static final String RCIJRC00005020 = "JRC00005020";

	public static final String RCIJRC00005021 = "JRC00005021";

	public static final String RCIJRC00005022 = "JRC00005022";

	public static final String RCIJRC00005023 = "JRC00005023";

	public static final String RCIJRC00005024 = "JRC00005024";

	public static final String RCIJRC00005025 = "JRC00005025";

	public static final String RCIJRC00005026 = "JRC00005026";

	public static final String RCIJRC00005027 = "JRC00005027";

	public static final String RCIJRC00005028 = "JRC00005028";

	public static final String RCIJRC00005029 = "JRC00005029";

	public static final String RCIJRC00005030 = "JRC00005030";

	public static final String RCIJRC00005031 = "JRC00005031";

	public static final String RCIJRC00005032 = "JRC00005032";

	public static final String RCIJRC00005033 = "JRC00005033";

	public static final String RCIJRC00005034 = "JRC00005034";

	public static final String RCIJRC00005035 = "JRC00005035";

	public static final String RCIJRC00005036 = "JRC00005036";

	public static final String RCIJRC00005037 = "JRC00005037";

	public static final String RCIJRC00005038 = "JRC00005038";

	public static final String RCIJRC00005039 = "JRC00005039";

	public static final String RCIJRC00005040 = "JRC00005040";

	public static final String RCIJRC00005041 = "JRC00005041";

	public static final String RCIJRC00005042 = "JRC00005042";

	public static final String RCIJRC00005043 = "JRC00005043";

	public static final String RCIJRC00005044 = "JRC00005044";

	public static final String RCIJRC00005045 = "JRC00005045";

	public static final String RCIJRC00005046 = "JRC00005046";

	public static final String RCIJRC00005047 = "JRC00005047";

	public static final String RCIJRC00005048 = "JRC00005048";

	public static final String RCIJRC00005049 = "JRC00005049";

	public static final String RCIJRC00005050 = "JRC00005050";

	public static final String RCIJRC00005051 = "JRC00005051";

	public static final String RCIJRC00005052 = "JRC00005052";

	public static final String RCIJRC00005053 = "JRC00005053";

	public static final String RCIJRC00005054 = "JRC00005054";

	public static final String RCIJRC00005055 = "JRC00005055";

	public static final String RCIJRC00005056 = "JRC00005056";

	public static final String RCIJRC00005057 = "JRC00005057";

	public static final String RCIJRC00005058 = "JRC00005058";

	public static final String RCIJRC00005059 = "JRC00005059";

	public static final String RCIJRC00005060 = "JRC00005060";

	public static final String RCIJRC00005061 = "JRC00005061";

	public static final String RCIJRC00005062 = "JRC00005062";

	public static final String RCIJRC00005063 = "JRC00005063";

	public static final String RCIJRC00005064 = "JRC00005064";

	public static final String RCIJRC00005065 = "JRC00005065";

	public static final String RCIJRC00005066 = "JRC00005066";

	public static final String RCIJRC00005067 = "JRC00005067";

	public static final String RCIJRC00005068 = "JRC00005068";

	public static final String RCIJRC00005069 = "JRC00005069";

	public static final String RCIJRC00005070 = "JRC00005070";

	public static final String RCIJRC00005071 = "JRC00005071";

	public static final String RCIJRC00005072 = "JRC00005072";

	public static final String RCIJRC00005073 = "JRC00005073";

	public static final String RCIJRC00005074 = "JRC00005074";

	public static final String RCIJRC00005075 = "JRC00005075";

	public static final String RCIJRC00005076 = "JRC00005076";

	public static final String RCIJRC00005077 = "JRC00005077";

	public static final String RCIJRC00005078 = "JRC00005078";

	public static final String RCIJRC00005079 = "JRC00005079";

	public static final String RCIJRC00005080 = "JRC00005080";

	public static final String RCIJRC00005081 = "JRC00005081";

	public static final String RCIJRC00005082 = "JRC00005082";

	public static final String RCIJRC00005083 = "JRC00005083";

	public static final String RCIJRC00005084 = "JRC00005084";

	public static final String RCIJRC00005085 = "JRC00005085";

	public static final String RCIJRC00005086 = "JRC00005086";

	public static final String RCIJRC00005087 = "JRC00005087";

	public static final String RCIJRC00005088 = "JRC00005088";

	public static final String RCIJRC00005089 = "JRC00005089";

	public static final String RCIJRC00005090 = "JRC00005090";

	public static final String RCIJRC00005091 = "JRC00005091";

	public static final String RCIJRC00005092 = "JRC00005092";

	public static final String RCIJRC00005093 = "JRC00005093";

	public static final String RCIJRC00005094 = "JRC00005094";

	public static final String RCIJRC00005095 = "JRC00005095";

	public static final String RCIJRC00005096 = "JRC00005096";

	public static final String RCIJRC00005097 = "JRC00005097";

	public static final String RCIJRC00005098 = "JRC00005098";

	public static final String RCIJRC00005099 = "JRC00005099";

	public static final String RCIJRC00005100 = "JRC00005100";

	public static final String RCIJRC00005101 = "JRC00005101";

	public static final String RCIJRC00005102 = "JRC00005102";

	public static final String RCIJRC00005103 = "JRC00005103";

	public static final String RCIJRC00005104 = "JRC00005104";

	public static final String RCIJRC00005105 = "JRC00005105";

	public static final String RCIJRC00005106 = "JRC00005106";

	public static final String RCIJRC00005107 = "JRC00005107";

	public static final String RCIJRC00005108 = "JRC00005108";

	public static final String RCIJRC00005109 = "JRC00005109";

	public static final String RCIJRC00005110 = "JRC00005110";

	public static final String RCIJRC00005111 = "JRC00005111";

	public static final String RCIJRC00005112 = "JRC00005112";

	public static final String RCIJRC00005113 = "JRC00005113";

	public static final String RCIJRC00005114 = "JRC00005114";

	public static final String RCIJRC00005115 = "JRC00005115";

	public static final String RCIJRC00005116 = "JRC00005116";

	public static final String RCIJRC00005117 = "JRC00005117";

	public static final String RCIJRC00005118 = "JRC00005118";

	public static final String RCIJRC00005119 = "JRC00005119";

	public static final String RCIJRC00005120 = "JRC00005120";

	public static final String RCIJRC00005121 = "JRC00005121";

	public static final String RCIJRC00005122 = "JRC00005122";

	public static final String RCIJRC00005123 = "JRC00005123";

	public static final String RCIJRC00005124 = "JRC00005124";

	public static final String RCIJRC00005125 = "JRC00005125";

	public static final String RCIJRC00005126 = "JRC00005126";

	public static final String RCIJRC00005127 = "JRC00005127";

	public static final String RCIJRC00005128 = "JRC00005128";

	public static final String RCIJRC00005129 = "JRC00005129";

	public static final String RCIJRC00005130 = "JRC00005130";

	public static final String RCIJRC00005131 = "JRC00005131";

	public static final String RCIJRC00005132 = "JRC00005132";

	public static final String RCIJRC00005133 = "JRC00005133";

	public static final String RCIJRC00005134 = "JRC00005134";

	public static final String RCIJRC00005135 = "JRC00005135";

	public static final String RCIJRC00005136 = "JRC00005136";

	public static final String RCIJRC00005137 = "JRC00005137";

	public static final String RCIJRC00005138 = "JRC00005138";

	public static final String RCIJRC00005139 = "JRC00005139";

	public static final String RCIJRC00005140 = "JRC00005140";

	public static final String RCIJRC00005141 = "JRC00005141";

	public static final String RCIJRC00005142 = "JRC00005142";

	public static final String RCIJRC00005143 = "JRC00005143";

	public static final String RCIJRC00005144 = "JRC00005144";

	public static final String RCIJRC00005145 = "JRC00005145";

	public static final String RCIJRC00005146 = "JRC00005146";

	public static final String RCIJRC00005147 = "JRC00005147";

	public static final String RCIJRC00005148 = "JRC00005148";

	public static final String RCIJRC00005149 = "JRC00005149";

	public static final String RCIJRC00005150 = "JRC00005150";

	public static final String RCIJRC00005151 = "JRC00005151";

	public static final String RCIJRC00005152 = "JRC00005152";

	public static final String RCIJRC00005153 = "JRC00005153";

	public static final String RCIJRC00005154 = "JRC00005154";

	public static final String RCIJRC00005155 = "JRC00005155";

	public static final String RCIJRC00005156 = "JRC00005156";

	public static final String RCIJRC00005157 = "JRC00005157";

	public static final String RCIJRC00005158 = "JRC00005158";

	public static final String RCIJRC00005159 = "JRC00005159";

	public static final String RCIJRC00005160 = "JRC00005160";

	public static final String RCIJRC00005161 = "JRC00005161";

	public static final String RCIJRC00005162 = "JRC00005162";

	public static final String RCIJRC00005163 = "JRC00005163";

	public static final String RCIJRC00005164 = "JRC00005164";

	public static final String RCIJRC00005165 = "JRC00005165";

	public static final String RCIJRC00005166 = "JRC00005166";

	public static final String RCIJRC00005167 = "JRC00005167";

	public static final String RCIJRC00005168 = "JRC00005168";

	public static final String RCIJRC00005169 = "JRC00005169";

	public static final String RCIJRC00005170 = "JRC00005170";

	public static final String RCIJRC00005171 = "JRC00005171";

	public static final String RCIJRC00005172 = "JRC00005172";

	public static final String RCIJRC00005173 = "JRC00005173";

	public static final String RCIJRC00005174 = "JRC00005174";

	public static final String RCIJRC00005175 = "JRC00005175";

	public static final String RCIJRC00005176 = "JRC00005176";

	public static final String RCIJRC00005177 = "JRC00005177";

	public static final String RCIJRC00005178 = "JRC00005178";

	public static final String RCIJRC00005179 = "JRC00005179";

	public static final String RCIJRC00005180 = "JRC00005180";

	public static final String RCIJRC00005181 = "JRC00005181";

	public static final String RCIJRC00005182 = "JRC00005182";

	public static final String RCIJRC00005183 = "JRC00005183";

	public static final String RCIJRC00005184 = "JRC00005184";

	public static final String RCIJRC00005185 = "JRC00005185";

	public static final String RCIJRC00005186 = "JRC00005186";

	public static final String RCIJRC00005187 = "JRC00005187";

	public static final String RCIJRC00005188 = "JRC00005188";

	public static final String RCIJRC00005189 = "JRC00005189";

	public static final String RCIJRC00005190 = "JRC00005190";

}
