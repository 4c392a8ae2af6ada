package com.dranetor.reports.dataengine;
